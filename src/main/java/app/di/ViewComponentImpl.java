package app.di;

/**
 * Concrete view component with no members of its own; its behaviour comes from its base class.
 */
public final class ViewComponentImpl extends ViewComponentBase {}
