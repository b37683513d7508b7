package esa.xfdu.object.behavior;

import esa.xfdu.map.DataObjectPointer;

import fr.gael.drb.DrbDefaultAttribute;
import fr.gael.drb.DrbDefaultAttributeList;
import fr.gael.drb.DrbDefaultMutableNode;
import fr.gael.drb.DrbNode;
import fr.gael.drb.DrbSequence;
import fr.gael.drb.query.Query;

import org.apache.log4j.Logger;

/**
 * Representation of an XFDU Behavior input parameter
 * 
 *
 */
public class InputParameter {

	private static Logger logger = Logger.getLogger(InputParameter.class);
	/**
	 * @attribute -required- Name of the input parameter
	 */
	private String name;

	/**
	 * @attribute -optional- Constant value associated to the parameter
	 */
	private String value;

	/**
	 * @child -optional- dataObjectPointer element of the parameter
	 */
	private DataObjectPointer dataObjectPointer;
	
	/**
	 * 
	 * @param node node to create InputParameter from
	 */
	public InputParameter(DrbNode node) {
		super();
		
		// Only a missing node throws. A failed query below logs and returns, leaving the remaining
		// fields null.
		if(node == null){
			logger.error("Cannot instanciate InputParameter : node null.");
			throw new NullPointerException("Cannot instanciate InputParameter : node null.");
		}

		Query query = null;
		DrbSequence sequence = null;

		// #[name] [required]
		if( (query = new Query("@name")) == null){
			logger.error("Cannot create query instance");
			return;
		}
		if( (sequence = query.evaluate(node)) == null){
			logger.error("Cannot retrieve query error");
			return;
		}
		// Name is marked required but not enforced. With no match or several matches it stays
		// null, and toNode then omits the name attribute.
		if(sequence.getLength() == 1)
			this.setName(sequence.getItem(0).getValue().toString());
		else if(sequence.getLength() > 1)
			logger.error("Unconsistent query length result: " + 
					sequence.getLength());
		
		// #[value] [optional]
		if( (query = new Query("@value")) == null){
			logger.error("Cannot create query instance");
			return;
		}
		if( (sequence = query.evaluate(node)) == null){
			logger.error("Cannot retrieve query error");
			return;
		}
		if(sequence.getLength() == 1)
			this.setValue(sequence.getItem(0).getValue().toString());
		else if(sequence.getLength() > 1)
			logger.error("Unconsistent query length result: " + 
					sequence.getLength());
		
		// #[dataObjectPointer] [optional]
		if( (query = new Query("dataObjectPointer")) == null){
			logger.error("Cannot create query instance");
			return;
		}
		if( (sequence = query.evaluate(node)) == null){
			logger.error("Cannot retrieve query error");
			return;
		}
		// Only a single dataObjectPointer is kept; several are logged and all are dropped.
		if(sequence.getLength() == 1)
			this.setDataObjectPointer(new DataObjectPointer((DrbNode) sequence.getItem(0)));
		else if(sequence.getLength() > 1)
			logger.error("Unconsistent query length result: " + 
					sequence.getLength());
	}
	
	/**
	 * Returns a representation of the object with a DRB node
	 */
	public DrbNode toNode() {
		// Attributes are set before the optional dataObjectPointer child is appended. Null fields
		// are left out, so a parameter with nothing set produces an empty "inputParameter"
		// element.
		DrbDefaultMutableNode input_parameter = new DrbDefaultMutableNode("inputParameter");
		
		// Attributes
		DrbDefaultAttributeList attr_list = new DrbDefaultAttributeList();
		if(this.getName() != null)
			attr_list.addItem(new DrbDefaultAttribute("name", 
					new fr.gael.drb.value.String(this.getName())));
		if(this.getValue() != null)
			attr_list.addItem(new DrbDefaultAttribute("value", 
					new fr.gael.drb.value.String(this.getValue())));
		input_parameter.setAttributes(attr_list);

		// Child nodes
		if(this.getDataObjectPointer() != null)
			input_parameter.appendChild(this.getDataObjectPointer().toNode());
		
		return input_parameter;
	}
	
	/**
	 * Sets name of the input parameter
	 * @param _name Name of the input parameter
	 */
	public void setName(String _name){
		this.name = _name;
	}
	
	/**
	 * Returns name of the input parameter
	 * @return Name of the input parameter
	 */
	public String getName(){
		return this.name;
	}
	
	/**
	 * Sets constant value associated to the parameter
	 * @param _value Constant value associated to the parameter
	 */
	public void setValue(String _value){
		this.value = _value;
	}
	
	/**
	 * Returns constant value associated to the parameter
	 * @return Constant value associated to the parameter
	 */
	public String getValue(){
		return this.value;
	}
	
	/**
	 * Sets dataObjectPointer of the parameter
	 * @param _dataObjectPointer dataObjectPointer of the parameter
	 */
	public void setDataObjectPointer(DataObjectPointer _dataObjectPointer){
		this.dataObjectPointer = _dataObjectPointer;
	}
	
	/**
	 * Returns dataObjectPointer of the parameter
	 * @return dataObjectPointer of the parameter
	 */
	public DataObjectPointer getDataObjectPointer(){
		return this.dataObjectPointer;
	}
}
