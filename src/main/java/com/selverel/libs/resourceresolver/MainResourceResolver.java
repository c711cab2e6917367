package com.selverel.libs.resourceresolver;

import com.selverel.utils.FilePaths;

import java.io.File;

/**
 * Singleton to set, and get current custom resource resolver
 * 
 */
public class MainResourceResolver implements ResourceResolver
{
	
	static MainResourceResolver self ;
	
	/**
	 * Identity resolver, used by default and whenever setResolver gets null, so mResolver is never
	 * null.
	 */
	static ResourceResolver selfResolve = new ResourceResolver() {
		
		@Override
		public String resolve(String resource) {
			return resource;
		}
	};
	
	ResourceResolver mResolver = selfResolve;
	
	/**
	 * resolve resource using main resolver which may be overridden
	 */
	@Override
	public String resolve(String resource) {
		return mResolver.resolve(resource);
	}
	
	public File resolve(File resource)
	{
		String output = mResolver.resolve("file://"+resource.getAbsolutePath());
		output = FilePaths.getPathComponent(output);
		return new File(output);
	}
	
	/**
	 * set new current resolver
	 * empty resolve will be set if param is null
	 * */
	public void setResolver(ResourceResolver resolver)
	{
		mResolver = resolver == null ? selfResolve :resolver;
	}
	
	/**
	 * get the singleton instance
	 */
	public synchronized static MainResourceResolver instance()
	{
		// Synchronized so that concurrent first calls still create only one instance.
		if(self==null)
		{
			self=new MainResourceResolver();
		}
		return self;
	}
}
