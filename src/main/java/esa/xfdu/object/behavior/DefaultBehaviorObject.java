/*
 * Builds a behavior object either from explicit strings or by querying a DRB node, storing every
 * value through the protected setters of AbstractBehaviorObject. The node constructor reads six
 * attributes with "@name" queries, then an optional interfaceDef child, one mechanism, and nested
 * behaviorObject children, each built recursively with the same file path. A null query or null
 * result stops the constructor at that step, so later fields stay unset.
 */
package esa.xfdu.object.behavior;

import fr.gael.drb.DrbNode;
import fr.gael.drb.DrbSequence;
import fr.gael.drb.query.Query;

import org.apache.log4j.Logger;

/**
 * Representation of the default XFDU BehaviorObject
 * 
 *
 */
public class DefaultBehaviorObject extends AbstractBehaviorObject {

	/**
	 * Static, so one logger serves every instance, including nested behaviors built during
	 * recursion.
	 */
	private static Logger logger = Logger.getLogger(DefaultBehaviorObject.class);

	/**
	 * Path handed to the interface definition, the mechanism and nested behaviors; the node
	 * constructor stores it only after parsing succeeds.
	 */
	private String filePath;
	
	/**
	 * Constructor
	 * @param identifier unique identifier of the behavior (required)
	 * @param structID identifier of a structure element within the 
	 * 			InformationPackage, to which this behavior is attached (optional)
	 * @param behaviorType type of the behavior (required)
	 * @param creationDate date of creation of the behavior (optional)
	 * @param textInfo text information about the behavior (optional)
	 * @param groupID identifier of a set of behaviors, which are required to 
	 * 			work in common (optional)
	 * @param filePath path of file 
	 */
	public DefaultBehaviorObject(String identifier, String structID,
			String behaviorType, String creationDate,
			String textInfo, String groupID, String filePath) {
		super();

		// Null arguments are skipped, so their fields keep the default null and toNode later omits
		// those attributes.
		if(identifier!=null){
			this.setIdentifier(identifier);
		}
		if(structID!=null){
			this.setStructID(structID);
		}
		if(behaviorType!=null){	
			this.setBehaviorType(behaviorType);
		}
		if(creationDate!=null){
			this.setCreationDate(creationDate);
		}
		if(textInfo!=null){
			this.setTextInfo(textInfo);
		}
		if(groupID!=null){
			this.setGroupID(groupID);
		}
		if(filePath != null) {
			this.setFilePath(filePath);
		}
	}
	
	/**
	 * Constructor
	 * @param node node
	 * @param file_path file path
	 */
	public DefaultBehaviorObject(DrbNode node, String file_path) {

		// A null node is rejected before any query, so no field is set.
		if(node == null){
			logger.error("Cannot instanciate BehaviorObject : null node");
			throw new NullPointerException("Cannot instanciate BehaviorObject : Null node");
		}

		Query query = null;
		DrbSequence sequence = null;

		// /#[ID] [required]
		if( (query = new Query("@ID")) == null){
			logger.error("Cannot create query instance");
			return;
		}
		if( (sequence = query.evaluate(node)) == null){
			logger.error("Cannot retrieve query error");
			return;
		}
		// Exactly one match sets the field; zero matches leave it null even for required
		// attributes; two or more are logged and ignored. The remaining attribute blocks follow
		// the same rule.
		if(sequence.getLength() == 1)
			this.setIdentifier(sequence.getItem(0).getValue().toString());
		else if(sequence.getLength() > 1)
			logger.error("Unconsistent query length result: " + 
					sequence.getLength());

		// /#[structID] [optionnal]
		if( (query = new Query("@structID")) == null){
			logger.error("Cannot create query instance");
			return;
		}
		if( (sequence = query.evaluate(node)) == null){
			logger.error("Cannot retrieve query error");
			return;
		}
		if(sequence.getLength() == 1)
			this.setStructID(sequence.getItem(0).getValue().toString());
		else if(sequence.getLength() > 1)
			logger.error("Unconsistent query length result: " + 
					sequence.getLength());

		// /#[behaviorType] [required]
		if( (query = new Query("@behaviorType")) == null){
			logger.error("Cannot create query instance");
			return;
		}
		if( (sequence = query.evaluate(node)) == null){
			logger.error("Cannot retrieve query error");
			return;
		}
		if(sequence.getLength() == 1)
			this.setBehaviorType(sequence.getItem(0).getValue().toString());
		else if(sequence.getLength() > 1)
			logger.error("Unconsistent query length result: " + 
					sequence.getLength());

		// /#[created] [optionnal]
		if( (query = new Query("@created")) == null){
			logger.error("Cannot create query instance");
			return;
		}
		if( (sequence = query.evaluate(node)) == null){
			logger.error("Cannot retrieve query error");
			return;
		}
		if(sequence.getLength() == 1)
			this.setCreationDate(sequence.getItem(0).getValue().toString());
		else if(sequence.getLength() > 1)
			logger.error("Unconsistent query length result: " + 
					sequence.getLength());

		// /#[textInfo] [optionnal]
		if( (query = new Query("@textInfo")) == null){
			logger.error("Cannot create query instance");
			return;
		}
		if( (sequence = query.evaluate(node)) == null){
			logger.error("Cannot retrieve query error");
			return;
		}
		if(sequence.getLength() == 1)
			this.setTextInfo(sequence.getItem(0).getValue().toString());
		else if(sequence.getLength() > 1)
			logger.error("Unconsistent query length result: " + 
					sequence.getLength());

		// /#[groupID] [optionnal]
		if( (query = new Query("@groupID")) == null){
			logger.error("Cannot create query instance");
			return;
		}
		if( (sequence = query.evaluate(node)) == null){
			logger.error("Cannot retrieve query error");
			return;
		}
		if(sequence.getLength() == 1)
			this.setGroupID(sequence.getItem(0).getValue().toString());
		else if(sequence.getLength() > 1)
			logger.error("Unconsistent query length result: " + 
					sequence.getLength());


		// /interfaceDef
		if( (query = new Query("interfaceDef")) == null){
			logger.error("Cannot create query instance");
			return;
		}
		if( (sequence = query.evaluate(node)) == null){
			logger.error("Cannot retrieve query error");
			return;
		}
		// An interface definition is built only for a single interfaceDef child; several are
		// logged and none is kept.
		if(sequence.getLength() == 1) {
			InterfaceDefinition idef = new InterfaceDefinition((DrbNode) sequence.getItem(0), file_path);
			this.setInterfaceDef(idef);
		} else if(sequence.getLength() > 1)
			logger.error("Unconsistent query length result: " + 
					sequence.getLength());

		// /mechanism: the first matching mechanism tag is used
		String[] mechanismTags = {
				"javaMechanism",
				"antMechanism",
				"webServiceMechanism"
		};
		// Tags are tried in array order and the first with exactly one match wins, ending the
		// loop. A tag matching several elements is logged and skipped, so later tags are still
		// tried: with two antMechanism children and one webServiceMechanism, the web service
		// mechanism is chosen. With no match the mechanism stays null.
		for (int i = 0; i < mechanismTags.length; i++) {
			if( (query = new Query(mechanismTags[i])) == null){
				logger.error("Cannot create query instance");
				return;
			}
			if( (sequence = query.evaluate(node)) == null){
				logger.error("Cannot retrieve query error");
				return;
			}
			if(sequence.getLength() == 1){
				// Every tag in the array is one the factory accepts, so its
				// IllegalArgumentException cannot come from this loop.
				Mechanism mech = AbstractMechanism.getMechanism(mechanismTags[i], (DrbNode) sequence.getItem(0), file_path);
				this.setMechanism(mech);
				break;
			} else if(sequence.getLength() > 1){
				logger.error("Unconsistent query length result: " + 
						sequence.getLength());
			}
		}

		// /behaviorObject, recursively
		if( (query = new Query(BehaviorObject.ELEMENT_NAME)) == null){
			logger.error("Cannot create query instance");
			return;
		}
		if( (sequence = query.evaluate(node)) == null){
			logger.error("Cannot retrieve query error");
			return;
		}
		// Each nested behaviorObject child becomes a DefaultBehaviorObject parsed by this same
		// constructor, so recursion depth follows the nesting of the node tree.
		for (int i = 0; i < sequence.getLength(); i++) {
			BehaviorObject bo = new DefaultBehaviorObject((DrbNode) sequence.getItem(i), file_path);
			this.addBehaviorObject(bo);
		}
		
		// Assigned last, so any early return above leaves filePath null even though file_path was
		// given.
		this.filePath = file_path;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String _filePath) {
		this.filePath = _filePath;
	}

	public static Logger getLogger() {
		return logger;
	}

	/**
	 * Replaces the shared static logger for all instances and all later parsing.
	 */
	public static void setLogger(Logger _logger) {
		logger = _logger;
	}

}
