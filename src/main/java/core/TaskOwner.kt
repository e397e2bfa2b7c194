package core

/** Owner of a task; ActionRunnable(owner, n) reads its target. */
class TaskOwner(val target: Any?)
