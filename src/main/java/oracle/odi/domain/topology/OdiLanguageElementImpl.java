/*
 * Binds a language element to a technology, holding that technology's expression, an optional name
 * override, help text and an exception flag. The technology, the element and the help text sit in
 * lazy value holders. Identity is the composite OdiLanguageElementImplId built from the technology
 * id and the element id, whose equals and hashCode compare both parts so it can serve as a map
 * key. The only constructor is private, so instances are made inside this class or by reflection.
 */
package oracle.odi.domain.topology;

import java.io.Serializable;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.adapter.topology.ILanguageElement;
import oracle.odi.domain.adapter.topology.ILanguageElementImpl;
import oracle.odi.domain.support.AbstractRepositoryEntity;
import oracle.odi.domain.texts.MasterText;
import oracle.odi.domain.topology.language.OdiLanguageElement;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class OdiLanguageElementImpl extends AbstractRepositoryEntity implements
		ILanguageElementImpl
{
	private String name;

	private String expression;

	private ValueHolderInterface helpText;

	private boolean exception;

	private ValueHolderInterface technology;

	private ValueHolderInterface languageElement;

	/**
	 * Creates all three holders, so the getters never read from a missing holder.
	 */
	private OdiLanguageElementImpl()
	{
		super();
		helpText = new ValueHolder();
		technology = new ValueHolder();
		languageElement = new ValueHolder();
	}

	/**
	 * Needs both technology and language element to be present; a new id object is built on every
	 * call.
	 */
	public Serializable getInternalId()
	{
		return new OdiLanguageElementImplId(this.getTechnology()
				.getTechnologyId(), this.getLanguageElement()
				.getLanguageElementId());
	}

	public String getName()
	{
		// A null name falls back to the language element's own name.
		return (name == null ? this.getLanguageElement().getName() : name);
	}

	public String getExpression()
	{
		return expression;
	}

	public String getHelpText()
	{
		return MasterText.getText(this.helpText);
	}

	public boolean isException()
	{
		return exception;
	}

	public OdiTechnology getTechnology()
	{
		return (OdiTechnology) ValueHolderHelper.getValue(technology);
	}

	public OdiLanguageElement getLanguageElement()
	{
		return (OdiLanguageElement) ValueHolderHelper.getValue(languageElement);
	}

	public IRepositoryEntity getSecurityContainer()
	{
		return null;
	}

	/**
	 * Composite key whose equality depends only on the two ids. A null id is treated as 0 in the
	 * hash and equals only another null.
	 */
	public static class OdiLanguageElementImplId implements Serializable
	{
		private Number technologyId;

		private Number languageElementId;

		public Number getTechnologyId()
		{
			return technologyId;
		}

		public Number getLanguageElementId()
		{
			return languageElementId;
		}

		private OdiLanguageElementImplId()
		{
			super();
		}

		public OdiLanguageElementImplId(Number pTechnologyId,
				Number pLanguageElementId)
		{
			super();
			this.technologyId = pTechnologyId;
			this.languageElementId = pLanguageElementId;
		}

		@Override
		public int hashCode()
		{
			final int prime = 31;
			int result = 1;
			// Standard 31-based combination. For example, element hash 5 and technology hash 7
			// give 31 * (31 * 1 + 5) + 7 = 1123.
			result = prime
					* result
					+ ((this.languageElementId == null) ? 0
							: this.languageElementId.hashCode());
			result = prime
					* result
					+ ((this.technologyId == null) ? 0 : this.technologyId
							.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj)
		{
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			// Requires the exact same class, so a subclass instance never equals a plain id.
			if (this.getClass() != obj.getClass())
				return false;
			OdiLanguageElementImplId other = (OdiLanguageElementImplId) obj;
			if (this.languageElementId == null)
			{
				if (other.languageElementId != null)
					return false;
			}
			else if (!this.languageElementId.equals(other.languageElementId))
				return false;
			if (this.technologyId == null)
			{
				if (other.technologyId != null)
					return false;
			}
			else if (!this.technologyId.equals(other.technologyId))
				return false;
			return true;
		}
	}

	public String getDomainInterfaceType()
	{
		return ILanguageElement.class.getName();
	}

	public String getQualifiedName()
	{
		// Prefixes the technology's qualified name, for example "T" and element name "X" give
		// "T.X". It uses getName, so the fallback name applies.
		return this.getTechnology().getQualifiedName() + "." + this.getName();
	}

	public String getImplementationString ()
	{ return this.getExpression(); }
	
}
