package com.belsanex.task.event

/** Result of the task welcome dialog: flag true when it was closed, false when its button was used. */
class TaskEvent {
    var flag: Boolean = false
}
