package fragments

class TransitionHelper(val operation: Any?)
