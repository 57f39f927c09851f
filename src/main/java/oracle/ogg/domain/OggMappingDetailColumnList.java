/*
 * Concrete mapping detail that adds no state; its public constructor requires a table mapping.
 */
package oracle.ogg.domain;

public class OggMappingDetailColumnList extends OggMappingDetail
{
	private OggMappingDetailColumnList()
	{
		super();
	}



	public OggMappingDetailColumnList(OggTableMapping parentTableMapping)
	{
		super(parentTableMapping);
	}
}
