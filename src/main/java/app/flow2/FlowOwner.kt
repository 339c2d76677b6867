package app.flow2

/**
 * Whoever a flow step belongs to (FlowBuilder.TransformFlow.owner); null when the step has none.
 */
interface FlowOwner
