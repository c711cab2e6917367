package com.selverel.libs.resourceresolver;

public interface ResourceResolver
{
	/**
	 * may be modull, assets, anysource, etc
	 * internally identified by predix of the following style
	 * assets://folder/filename - path/resource schema
	 * to get fileresource you should pass string to file file constructor. if 
	 * predix doesn't match any know one (file://)
	 * @param resource
	 * @return real filepath
	 */
	String resolve(String resource);
}
