/*
 * Lays out radio buttons in a grid and keeps one AppCompatRadioButton child checked by unchecking
 * the previous one whenever another becomes checked. The HierarchyChangeListener installed in init
 * gives each radio child added directly to this group an id if it lacks one, and attaches
 * ButtonCheckedListener. That listener sets suppressListener while it unchecks the old button, so
 * the resulting callback returns early. It then records the new id through setCheckedId, which
 * notifies the external CheckedChangedListener. addView covers buttons that are already checked
 * when added, before the listener is attached.
 */
package com.belsanex.task.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.CompoundButton
import android.widget.GridLayout
import androidx.appcompat.widget.AppCompatRadioButton
import java.util.concurrent.atomic.AtomicInteger

/**
 * <p/>
 * RadioGridGroup(View Group)为GridView形式的RadioButton的布局控制，
 * 一次最多只有一个RadioButton是选中状态,可以调用{@link RadioGridGroup#checkFirstEnabled()}将第一个有效的RadioButton
 * 设置选中状态.
 */
class RadioGridGroup @JvmOverloads constructor(context: Context?, attrs: AttributeSet?) : GridLayout(context, attrs) {

    /**
     * Invoked from setCheckedId on every call, including when a pre-checked button is added or
     * when onFinishInflate restores the checked button.
     */
    interface CheckedChangedListener {
        /**
         * <p>
         * called:当RadioButton的选中状态发生变化时的回调
         * </p>
         *
         * @param radioGroup RadioButton布局(View Group)
         * @param checkedId 当前选中RadioButton的ID
         */
        fun onCheckedChanged(radioGroup: RadioGridGroup, checkedId: Int)
    }

    /**
     * Null means checked-id changes are recorded without notifying anyone.
     */
    private var checkedChangedListener: CheckedChangedListener? = null

    /**
     * <p>
     * 选中的RadioButton的ID
     * </p>
     */
    var mCheckedId = -1
    val checkedId: Int
        @JvmName("checkedIdValue") get() = mCheckedId

    /**
     * <p>
     * 抑制改变事件的发生，防止事件无限循环触发
     * </p>
     */
    private var suppressListener: Boolean = false

    /**
     * <p>
     * 处理RadioButton选中状态变化的监听CheckedListener
     * </p>
     */
    private var buttonCheckListener: CompoundButton.OnCheckedChangeListener = ButtonCheckedListener()

    /**
     * <p>
     * 监听RadioGridGroup添加或者删除View的HierarchyChangeListener
     * </p>
     */
    private val hierarchyListener: HierarchyChangeListener

    /**
     * Installed through super so that every child added later, whether by inflation or addView,
     * passes through HierarchyChangeListener.
     */
    init {
        hierarchyListener = HierarchyChangeListener()
        super.setOnHierarchyChangeListener(hierarchyListener)
    }

    fun getCheckedCheckableImageButtonId(): Int {
        return checkedId
    }

    /**
     * Runs after inflation has added all children. If a checked id was already recorded, that
     * button is checked with suppressListener set so ButtonCheckedListener ignores it, and
     * setCheckedId is called again to notify the listener.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        val checkableButtonId = getCheckedCheckableImageButtonId()
        if (checkableButtonId != -1) {
            suppressListener = true
            // 将之前设置的id对应的RadioButton设置为选中状态
            setButtonChecked(checkableButtonId, true)
            suppressListener = false
            setCheckedId(this.checkedId)
        }

    }

    /**
     * <p>
     * called:对要添加或者更新的child view判断是否为RadioButton
     * </p>
     *
     * @param child       将要添加或者更新的child view
     * @param index       插入的位置
     * @param params      要添加或者更新的LayoutParams
     */
    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        // Runs before super.addView, so the child isn't attached yet and ButtonCheckedListener
        // isn't on it. The checked state here is handled directly instead of through that
        // listener.
        var viewChild = child
        if (viewChild is AppCompatRadioButton) {
            if (viewChild.id == View.NO_ID) {
                // The id is assigned here so setCheckedId records a real id. onChildViewAdded then
                // sees a non-NO_ID id and keeps it.
                viewChild.id = generateViewId
            }
            // A button that arrives already checked takes over. The previously checked button is
            // unchecked under suppression, then the new id is recorded and reported.
            if (viewChild.isChecked) {
                suppressListener = true
                if (checkedId != -1) {
                    setButtonChecked(checkedId, false)
                }
                suppressListener = false
                setCheckedId(viewChild.id)
            }
        }
        super.addView(viewChild, index, params)
    }

    /**
     * Scans direct children in index order and checks the first enabled AppCompatRadioButton. Its
     * ButtonCheckedListener then unchecks the old button and records the id. With no enabled radio
     * child, nothing changes.
     */
    fun checkFirstEnabled() {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is AppCompatRadioButton) {
                if (child.isEnabled) {
                    child.isChecked = true
                    return
                }
            }
        }
    }

    /**
     * Only stores the id and notifies; it doesn't check or uncheck any button. The listener fires
     * even when the id is unchanged.
     */
    fun setCheckedId(id: Int) {
        mCheckedId = id
        if (checkedChangedListener != null) {
            // 设置CheckedId时，调用外部的CheckedListener
            checkedChangedListener!!.onCheckedChanged(this, checkedId)
        }
    }

    fun getCheckedId(): Int {
        return checkedId
    }

    /**
     * Negative ids, including -1 for none checked, return null without a lookup. An id matching no
     * view also yields null.
     */
    fun getTagById(id: Int): Any? {
        if (id < 0)
            return null
        val view = findViewById<View>(id)

        return view?.tag
    }

    /**
     * <p>
     * called:将指定ID的RadioButton设置为给定的选中状态
     * </p>
     *
     * @param id   改变View的ID
     * @param checked 是否选中
     */
    fun setButtonChecked(id: Int, checked: Boolean) {
        // findViewById searches this group and all its descendants. Views that aren't
        // AppCompatRadioButton are ignored.
        val checkableImageButton = findViewById<View>(id)
        if (checkableImageButton != null && checkableImageButton is AppCompatRadioButton) {
            (checkableImageButton as AppCompatRadioButton).isChecked = checked
        }
    }

    /**
     * <p>
     * called:设置CheckedChangedListener，当RadioButton的选中状态发生变化时回调
     * </p>
     *
     * @param listener 选中状态变化的回调
     */
    fun setOnCheckedChangeListener(listener: CheckedChangedListener?) {
        checkedChangedListener = listener
    }

    /**
     * <p>
     * called:监听子View的添加与删除,
     *         只处理父View为RadioGridGroup的RadioButton
     * </p>
     *
     */
    private inner class HierarchyChangeListener : ViewGroup.OnHierarchyChangeListener {
        private var parentListener: ViewGroup.OnHierarchyChangeListener? = null

        /**
         * Only direct children of this group get the listener. Radio buttons nested inside other
         * child views are not managed.
         */
        override fun onChildViewAdded(parent: View, child: View) {
            // 如果添加子View的父View是RadioGridGroup并且子View为RadioButton，则设置子View状态变化的OnCheckedChangeListener
            if (parent === this@RadioGridGroup && child is AppCompatRadioButton) {

                // A button without an id gets one, so that checkedId and setButtonChecked can find
                // it. The counter is shared by all groups.
                if (child.id == View.NO_ID) {
                    child.id = generateViewId
                }
                child.setOnCheckedChangeListener(buttonCheckListener)
            }
            if (parentListener != null) {
                parentListener!!.onChildViewAdded(parent, child)
            }
        }

        override fun onChildViewRemoved(parent: View, child: View) {
            // 如果删除一个子View时，这个父View为RadioGridGroup并且子View为RadioButton，则将该子View的OnCheckedChangeListener置空。
            if (parent === this@RadioGridGroup && child is AppCompatRadioButton) {
                // Detaching the listener stops a removed button from changing the group's checked
                // id.
                child.setOnCheckedChangeListener(null)
            }
            if (parentListener != null) {
                parentListener!!.onChildViewRemoved(parent, child)
            }
        }
    }

    /**
     * <p>
     * called:设置RadioButton状态变化时监听，并提供需要RadioGridGroup组对这种变化的处理方式
     * </p>
     *
     * @see CompoundButton.OnCheckedChangeListener CompoundButton.OnCheckedChangeListener
     */
    private inner class ButtonCheckedListener : CompoundButton.OnCheckedChangeListener {
        /**
         * Example: button 5 is checked and the user taps button 7. Button 7's callback sets
         * suppressListener and unchecks 5, and 5's own callback returns early at the check above.
         * suppressListener is then cleared and setCheckedId(7) records and reports the change.
         */
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            // 如果订阅的事件不该被接受，则直接返回
            if (suppressListener)
                return
            // 将抑制改变时间的发生开关打开
            suppressListener = true
            // 处理已选中按钮转为未选中的状态事件变化
            if (getCheckedCheckableImageButtonId() != -1) {
                setButtonChecked(getCheckedCheckableImageButtonId(), false)
            }
            // 将抑制改变时间的发生开关关闭
            suppressListener = false

            // 后续处理订阅的事件
            setCheckedId(buttonView.id)
        }
    }

    override fun onInitializeAccessibilityEvent(event: AccessibilityEvent) {
        super.onInitializeAccessibilityEvent(event)
        // Reports this class name to accessibility services in events.
        event.className = RadioGridGroup::class.java.name
    }

    override fun onInitializeAccessibilityNodeInfo(info: AccessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(info)
        // Reports this class name in the accessibility node info as well.
        info.className = RadioGridGroup::class.java.name
    }

    companion object {
        /**
         * A single counter shared by every RadioGridGroup instance, starting at 1.
         */
        private val idGenerator = AtomicInteger(1)
    }

    /**
     * 生成新的View ID，超过0x00FFFFFF后从1重新开始
     */
    private val generateViewId: Int
        get() {
            // Compare-and-set loop: reads the counter, computes the next value and retries if
            // another thread changed the counter in between. It returns the value read before
            // incrementing. Example: when the counter is 0x00FFFFFF, that value is returned and 1
            // is stored.
            while (true) {
                val result = idGenerator.get()
                var newValue = result + 1
                if (newValue > 0x00FFFFFF) newValue = 1 // Roll over to 1, not 0.
                if (idGenerator.compareAndSet(result, newValue)) {
                    return result
                }
            }
        }
}
