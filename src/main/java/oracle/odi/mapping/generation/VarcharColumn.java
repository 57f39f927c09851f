/*
 * A table column that also stores a length, built from the table, name and model object given to
 * Column.
 */
package oracle.odi.mapping.generation;

import oracle.odi.domain.adapter.IModelObject;

@AbstractSyntaxTree.ASTClass
@AbstractSyntaxTree.KMTemplate(name = "VarcharColumn")
public class VarcharColumn extends Column implements VarcharItem {

	private Integer columnLength;
	
	public VarcharColumn(Table table, String name, Integer length, IModelObject refObject) {
		super(table, name, refObject);
		this.columnLength = length;
	}

}
