// Stand-in for the framework's system interface, written from the project's calls.
package se.norrotra.hierarchy.core.interfaces;

import se.norrotra.hierarchy.core.handlers.UserHandler;

public interface SystemInterface {

	UserHandler getUserHandler();
}
