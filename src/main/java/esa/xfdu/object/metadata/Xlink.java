/*
 * Holds the seven xlink attribute values of one link, each null unless given. The constructor sets
 * each non-null argument; afterwards only href can be changed, since the other setters are
 * private. Its parameter order (href, role, show, title, actuate, arcrole, type) differs from the
 * field order, so callers such as Reference.getXlink must pass values by position in that order.
 */
package esa.xfdu.object.metadata;

public class Xlink 
{


	private String href = null;

	/** Resource type */
	private String type = null;
	
	
	private String role = null;
	
	private String arcrole = null;
	
	/** The xlink:title content */
	private String title = null;
	
	private String show = null;
	private String actuate = null;


	/** Get content of the href attribute.
	 * @return content of the href attribute.
	 */
	public String getHref() {
		return this.href;
	}

	/**
	 * The only public setter; the other six values are fixed once the constructor has run.
	 */
	public void setHref(String _href) 
	{
		this.href=_href;
	}
	
	public String getRole() {
		return role;
	}

	private void setRole(String role) {
		this.role = role;
	}

	public String getArcrole() {
		return arcrole;
	}

	private void setArcrole(String arcrole) {
		this.arcrole = arcrole;
	}

	public String getTitle() {
		return title;
	}

	private void setTitle(String title) {
		this.title = title;
	}

	public String getShow() {
		return show;
	}

	private void setShow(String show) {
		this.show = show;
	}

	public String getType() {
		return type;
	}

	private void setType(String type) {
		this.type = type;
	}
	
	public String getActuate() {
		return actuate;
	}

	private void setActuate(String actuate) {
		this.actuate = actuate;
	}

	/**
	 * A null argument leaves its field at null, so any subset of the seven values may be given.
	 */
	public Xlink(String href, String role, String show, String title, String actuate, String arcrole, String type)
	{
	    if (href != null) {
	    	setHref(href);
	    }
		if (role != null) {
	    	setRole(role);
	    }
		if (show != null) {
	    	setShow(show);
	    }
		if (title != null) {
	    	setTitle(title);
	    }
		if (actuate != null) {
	    	setActuate(actuate);
	    }
		if (arcrole != null) {
	    	setArcrole(arcrole);
	    }
		if (type != null) {
	    	setType(type);
	    }
	}
	
}
