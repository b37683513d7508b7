package esa.xfdu.map;

import esa.xfdu.Xfdu;
import esa.xfdu.XfduNode;

import fr.gael.drb.DrbDefaultAttribute;
import fr.gael.drb.DrbDefaultAttributeList;
import fr.gael.drb.DrbDefaultMutableNode;
import fr.gael.drb.DrbNode;
import fr.gael.drb.DrbSequence;
import fr.gael.drb.query.Query;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.xml.namespace.QName;

import org.apache.log4j.Logger;

/**
 * InformationPackageMap class. This class matches XFDU schema
 * element 'informationPackageMap'.
 * 
 */
public class InformationPackageMap implements XfduNode {

	/**
	 * A Vector keeps content units in insertion order. toNode writes them in this order, and
	 * getContentUnit returns the first unit whose identifier matches.
	 */
	private Collection<ContentUnit> contentUnits = new Vector<ContentUnit>();
	
	private static Logger logger = Logger.getLogger(InformationPackageMap.class);
	
	/**
	 * @attribute of the 'informationPackageMap' element
	 */
	protected String id = null;
	
	/**
	 * @attribute of the 'informationPackageMap' element
	 */
	protected String packageType = null;
	
	/**
	 * @attribute of the 'informationPackageMap' element
	 */
	protected String textInfo = null;
	
	/**
	 * Stores 'informationPackageMap' element attributes, defined by 
	 * users.
	 */
	private Map<QName, String> otherAttributes= new HashMap<QName, String>();
	
	// ---> Methods
	
	/**
	 * InformationPackageMap class no-args constructor.
	 */
	public InformationPackageMap() {
	}
	
	/**
	 * InformationPackageMap class constructor. The given node must be
	 * conform to XFDU schema element 'informationPackageMap'.
	 * @param node <B>Mandatory</B>: the node which describes the 
	 * Information Package Map
	 * @param instance the XFDU instance given to each content unit
	 */
	public InformationPackageMap(DrbNode node, Xfdu instance) {
		// Only a missing node throws. A failed query below only logs and returns, so every later
		// attribute and all content units stay unset.
		if(node == null){
			logger.error("Null node");
			throw new NullPointerException("Null node");
		}
		
		Query query = null;
		DrbSequence sequence = null;
		
		// #[id] [required]
		if( (query = new Query("@ID")) == null){
			logger.error("Cannot create query instance");
			return;
		}
		if( (sequence = query.evaluate(node)) == null){
			logger.error("Cannot retrieve query result");
			return;
		}
		// Exactly one match sets the ID. With no match the ID stays null, and with several matches
		// the count is logged and the ID still stays null.
		if(sequence.getLength() == 1)
			this.setID(sequence.getItem(0).getValue() + "");
		else if(sequence.getLength() > 1)
			logger.error("Unconsistent query length result: " + 
					sequence.getLength());
		
		// #[packageType] [optional]
		if( (query = new Query("@packageType")) == null){
			logger.error("Cannot create query instance");
			return;
		}
		if( (sequence = query.evaluate(node)) == null){
			logger.error("Cannot retrieve query result");
			return;
		}
		if(sequence.getLength() == 1)
			this.setPackageType(sequence.getItem(0).getValue() + "");
		else if(sequence.getLength() > 1)
			logger.error("Unconsistent query length result: " + 
					sequence.getLength());
		
		// #[textInfo] [optional]
		if( (query = new Query("@textInfo")) == null){
			logger.error("Cannot create query instance");
			return;
		}
		if( (sequence = query.evaluate(node)) == null){
			logger.error("Cannot retrieve query result");
			return;
		}
		if(sequence.getLength() == 1)
			this.setTextInfo(sequence.getItem(0).getValue() + "");
		else if(sequence.getLength() > 1)
			logger.error("Unconsistent query length result: " + 
					sequence.getLength());
				
		// #[contentUnit] [optional]
		query = new Query("contentUnit");
		sequence = query.evaluate(node);
			
		// Every parsed content unit gets the same Xfdu instance, passed through as given, even if
		// it is null.
		for(int icu = 0; icu < sequence.getLength(); icu ++){
			ContentUnit tmp_cu = new ContentUnit((DrbNode) sequence.getItem(icu));
			tmp_cu.setInstance(instance);
			this.contentUnits.add(tmp_cu);
		}
	}
	
	/**
	 * InformationPackageMap class constructor.
	 * @param _contentUnits content units collection
	 * @param id	attribute of the 'informationPackageMap' element
	 * @param packageType  attribute of the 'informationPackageMap' 
	 * element
	 * @param textInfo  attribute of the 'informationPackageMap' 
	 * element
	 * @param otherAttr  Stores 'informationPackageMap' element 
	 * attributes, defined by users.
	 */
	public InformationPackageMap(Collection<ContentUnit> _contentUnits, 
			String id, String packageType, String textInfo, Map<QName, String> otherAttr){
		// The collection and map are kept by reference, not copied, so later changes by the caller
		// show up here. _contentUnits must not be null, because toNode, add and the lookups use it
		// directly.
		this.contentUnits = _contentUnits;
		
		this.id = id;
		this.packageType = packageType;
		this.textInfo = textInfo;
		this.otherAttributes = otherAttr;
	}
	
	// field: id attribute
	
	public String getID(){
		return this.id;
	}
	
	public void setID(String value){
		this.id = value;
	}
	
	// field: packageType attribute
	
	public String getPackageType(){
		return this.packageType;
	}
	
	public void setPackageType(String value){
		this.packageType = value;
	}
	
	// field: textInfo attribute
	
	public String getTextInfo(){
		return this.textInfo;
	}
	
	public void setTextInfo(String value){
		this.textInfo = value;
	}
	
	// field: otherAttributes attribute
	
	public Map<QName, String> getOtherAttributes(){
		return this.otherAttributes;
	}
	
	// Methods
	
	public DrbNode toNode() {
		// Content units are appended first, then attributes are set. Null attributes are left out
		// of the element.
		DrbDefaultMutableNode info_pkg_map = 
			new DrbDefaultMutableNode("informationPackageMap");
		
		// 1- add content units
		if(this.contentUnits.size() > 0){
			Iterator<ContentUnit> content_unit_iterator = 
				this.contentUnits.iterator();
			while(content_unit_iterator.hasNext()){
				ContentUnit tmp = content_unit_iterator.next();
				info_pkg_map.appendChild(tmp.toNode());
			}
		}
			
		// 2- add attributes
		DrbDefaultAttributeList attr_list = new DrbDefaultAttributeList();
		if(this.getID() != null)
			attr_list.addItem(new DrbDefaultAttribute("ID", 
					new fr.gael.drb.value.String(this.getID())));
		if(this.getPackageType() != null)
			attr_list.addItem(new DrbDefaultAttribute("packageType", 
					new fr.gael.drb.value.String(this.getPackageType())));
		if(this.getTextInfo() != null)
			attr_list.addItem(new DrbDefaultAttribute("textInfo", 
					new fr.gael.drb.value.String(this.getTextInfo())));
			
		info_pkg_map.setAttributes(attr_list);
		return info_pkg_map;
	}
	
	/**
	 * Adds given Content Unit to current Information
	 * Package Map. This method can be used to add
	 * dynamically a Content Unit in the final build
	 * Information Package.
	 * @param content_unit Content Unit to be added
	 * @exception IllegalArgumentException invalid
	 *  Content Unit
	 */
	public void add(ContentUnit content_unit){
		// Rejecting null here keeps getContentUnit from ending its search early on a null entry.
		if(content_unit == null){
			throw new IllegalArgumentException("Null content unit");
		}
		
		this.contentUnits.add(content_unit);
		
		logger.debug("Content unit added");
	}
	
	/**
	 * Returns the content unit collection.
	 * @return the content unit collection.
	 */
	public Collection<ContentUnit> getContentUnits(){
		// This is the live collection: adding or removing through it changes this map and what
		// toNode writes.
		return this.contentUnits;
	}
	
	/**
	 * Removes Content Unit from current Information
	 * Package Map. 
	 * @param content_unit Content Unit to be removed
	 * @return true if the Content Unit has been removed
	 * 	else false
	 */
	public boolean remove(ContentUnit content_unit){
		if(content_unit == null)
			throw new IllegalArgumentException("Null Content Unit");
		
		// Removes only the first element for which equals holds with the argument.
		return this.contentUnits.remove(content_unit);
	}
	
	/**
	 * Removes Content Unit from current Information
	 * Package Map, by Content Unit identifier.
	 * @param content_unit_id Content Unit identifier
	 * @return true if the Content Unit has been removed
	 * 	else false
	 */
	public boolean removeContentUnit(String content_unit_id){
		if(content_unit_id == null)
			throw new IllegalArgumentException("Null Content Unit Identifier");
		
		ContentUnit to_be_removed = null;
		
		// The lookup returns null both when no unit matches and when it hits a null entry or a
		// null identifier first.
		if( (to_be_removed = this.getContentUnit(content_unit_id)) == null){
			logger.warn("Content unit: \"" + content_unit_id + "\" not found ");
			return false;
		}
		
		return this.contentUnits.remove(to_be_removed);
	}
	
	/**
	 * Returns the Content Unit identified in  
	 * parameter by its identifier.
	 * @param content_unit_id Content Unit identifier
	 * @return the corresponding Content Unit
	 */
	public ContentUnit getContentUnit(String content_unit_id){
		if(content_unit_id == null)
			throw new IllegalArgumentException("Null Content Unit Identifier");
		
		// This is a linear scan. With duplicate identifiers, only the first unit is ever returned
		// or removed by identifier.
		Iterator<ContentUnit> it = this.contentUnits.iterator();
		
		while(it.hasNext()){
			ContentUnit tmp = null;
			
			// A null entry or a null identifier stops the whole search with null, so matching
			// units after it are never reached.
			if( (tmp = it.next()) == null){
				logger.error("Content unit list contains a null reference");
				return null;
			}
			
			String tmp_id = null;
			if( (tmp_id = tmp.getIdentifier()) == null){
				logger.error("Cannot get content unit identifier");
				return null;
			}
			
			if(tmp_id.equals(content_unit_id)) {
				return tmp;
			} else {
				logger.debug("Trying next content unit (current: \"" + tmp_id + "\")");
			}
		}
		
		logger.warn("Content unit \"" + content_unit_id + "\" not found");
		return null;
	}
}
