package com.belsanex.task.event

import com.belsanex.base.widget.guideview.GuideBuilder

/** Asks the earn-money page to show (isShow) the guide built by builder, or to hide it. */
class ShowGuideEvent(var isShow: Boolean = false, var builder: GuideBuilder? = null)
