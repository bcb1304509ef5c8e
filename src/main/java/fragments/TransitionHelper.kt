package fragments

/** Holds the operation that completes the effect once the view transition has ended. */
class TransitionHelper(val operation: Runnable)
