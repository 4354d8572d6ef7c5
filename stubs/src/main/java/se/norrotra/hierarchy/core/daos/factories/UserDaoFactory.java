// Stand-in for the framework's user DAO factory; the project names only its class, as a logger name.
package se.norrotra.hierarchy.core.daos.factories;

public abstract class UserDaoFactory {
}
