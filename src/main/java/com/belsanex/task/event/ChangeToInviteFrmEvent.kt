package com.belsanex.task.event

/** Posted on EventBus; carries nothing. */
class ChangeToInviteFrmEvent
