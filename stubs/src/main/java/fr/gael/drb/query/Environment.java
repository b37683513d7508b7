/*
 * Stand-in for the fr.gael.drb API (no registry serves it), written from this
 * project's calls: the static context of a query (the base URI of doc()).
 */
package fr.gael.drb.query;

public class Environment
{
	private String baseURI;

	public void setBaseURI(String uri)
	{
		baseURI = uri;
	}

	public String getBaseURI()
	{
		return baseURI;
	}
}
