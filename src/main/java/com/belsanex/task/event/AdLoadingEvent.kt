package com.belsanex.task.event

/** Posted on EventBus while a reward ad of the task page loads (true) and when it is done (false). */
class AdLoadingEvent(var isLoading: Boolean = false)
