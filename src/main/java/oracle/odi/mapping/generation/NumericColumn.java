/*
 * A table column that also holds a numeric precision and scale. The three-argument constructor
 * sets both to zero.
 */
package oracle.odi.mapping.generation;

import oracle.odi.domain.adapter.IModelObject;

@AbstractSyntaxTree.ASTClass
@AbstractSyntaxTree.KMTemplate(name = "NumericColumn")
public class NumericColumn extends Column implements NumericItem {

	private Integer columnPrecision;
	private Integer columnScale;

	/**
	 * Precision and scale are boxed Integers and are stored as given, including null.
	 */
	public NumericColumn(Table table, String name, Integer precision, Integer scale, IModelObject refObject) {
		super(table, name, refObject);
		this.columnPrecision = precision;
		this.columnScale = scale;
	}

	public NumericColumn(Table table, String name, IModelObject refObject) {
		super(table, name, refObject);
		this.columnPrecision = 0;
		this.columnScale = 0;
	}

}
