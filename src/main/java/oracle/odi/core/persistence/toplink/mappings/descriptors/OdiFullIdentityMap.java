/*
 * Full identity map in which both constructors force the isolation flag off.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.internal.identitymaps.FullIdentityMap;
import org.eclipse.persistence.internal.sessions.AbstractSession;

/**
 * FullIdentityMap that is never isolated, whatever the requested isolation.
 */
public class OdiFullIdentityMap extends FullIdentityMap
{
	OdiFullIdentityMap()
	{
		isIsolated = false;
	}

	public OdiFullIdentityMap(int size, ClassDescriptor descriptor, AbstractSession session, boolean isolated)
	{
		// The isolated argument is not forwarded; false is always passed to the superclass.
		super(size, descriptor, session, false);
	}
}
