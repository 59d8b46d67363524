/*
 * Declares no members; implementing it adds only this interface type.
 */
package app.ipc

interface StoreComponent
