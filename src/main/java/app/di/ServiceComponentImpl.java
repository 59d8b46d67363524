/*
 * Concrete service component that adds no members to ServiceComponentBase.
 */
package app.di;

public final class ServiceComponentImpl extends ServiceComponentBase {

}
