// Stand-in for the framework's module base class of the older vintage, under its other spelling.
package se.norrotra.hierarchy.modules;

public abstract class AnotatedModule extends AnnotatedModule {
}
