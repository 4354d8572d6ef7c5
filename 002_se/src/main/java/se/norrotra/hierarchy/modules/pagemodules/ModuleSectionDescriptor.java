/*
 * Pairs one module descriptor with one section descriptor; both are set by the constructor and
 * only read back through getters, never reassigned.
 */
package se.norrotra.hierarchy.modules.pagemodules;

import se.norrotra.hierarchy.core.interfaces.ModuleDescriptor;
import se.norrotra.hierarchy.core.interfaces.SectionDescriptor;

public class ModuleSectionDescriptor {
	
	private ModuleDescriptor moduleDescriptor;
	private SectionDescriptor sectionDescriptor;

	/**
	 * Stores both references as given, with no null checks, so either getter may return null.
	 */
	public ModuleSectionDescriptor(ModuleDescriptor moduleDescriptorBean, SectionDescriptor sectionDescriptorBean) {
		super();
		this.moduleDescriptor = moduleDescriptorBean;
		this.sectionDescriptor = sectionDescriptorBean;
	}

	public ModuleDescriptor getModuleDescriptor() {
		return moduleDescriptor;
	}
	
	public SectionDescriptor getSectionDescriptor() {
		return sectionDescriptor;
	}
}
