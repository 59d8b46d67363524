package app.di;

/**
 * Concrete component with no members of its own; its behaviour comes from its base class.
 */
public final class ViewWithFragmentComponentImpl extends ViewWithFragmentComponentBase {}
