/*
 * Looks up principals by name, with the result typed to a principal subtype.
 */
package oracle.odi.domain.security.finder;

import oracle.odi.domain.finder.IFinder;
import oracle.odi.domain.security.OdiPrincipal;

/**
 * Odi Generic Principal Finder.
 */
public interface IOdiPrincipalFinder<PrincipalSubType extends OdiPrincipal> extends IFinder
{
	PrincipalSubType findByName( String name );
}
