/*
 * Records a metadata vocabulary as a single name string; integer type codes from the Metadata
 * interface are mapped to fixed names, and getType, getVocabularyName and getOtherType all read
 * that same field.
 */
package esa.xfdu.object.metadata;

import org.apache.log4j.Logger;

public class AbstractMetadata
	implements Metadata
{
	private Logger logger = Logger.getLogger(AbstractMetadata.class);

	private String vocabularyName = null;

	public String getType()
	{
		return vocabularyName;
	}

	public String getVocabularyName()
	{
		return vocabularyName;
	}

	protected void setType(int type)
	{
		switch(type)
		{
			case METADATA_TYPE_DC:
				setVocabularyName("DC");
				break;
			case METADATA_TYPE_EAD:
				setVocabularyName("EAD");
				break;
			case METADATA_TYPE_FGDC:
				setVocabularyName("FGDC");
				break;
			case METADATA_TYPE_MARC:
				setVocabularyName("MARC");
				break;
			// OTHER and any unknown code both clear the name to null; only the unknown case logs a
			// warning.
			case METADATA_TYPE_OTHER:
				setVocabularyName(null);
				break;
			default:
				logger.warn("Unsupported vocabulary type number (=" + type + ")");
				setVocabularyName(null);
				break;
		}
	}

	public void setType(String type)
	{
		setVocabularyName(type);
	}

	protected void setVocabularyName(String name)
	{
		vocabularyName = name;
	}

	public String getOtherType()
	{
		// Returns the name only when it is none of the standard names or OTHER: a name set by
		// setType("ISO") comes back, while "DC" gives null.
		if(getVocabularyName().equals("DC") || getVocabularyName().equals("EAD") 
				|| getVocabularyName().equals("FGDC") || getVocabularyName().equals("MARC") || getVocabularyName().equals("OTHER"))
			return null;
		else return getVocabularyName();
	}

	protected void setOtherType(String other_type)
	{
		setVocabularyName(other_type);
	}
}
