/*
 * Defines message handles whose keys all resolve in one resource bundle, so OwbAccessException is
 * built from a constant rather than a raw key string.
 */
package oracle.odi.owb.resources;

import oracle.odi.internal.util.MessageHandle;

public abstract class Messages {


	/**
	 * MessageHandleImpl class supplies a bundle basename so
	 * that it does not have to be specified in each individual message.
	 */
	private static class MessageHandleImpl extends MessageHandle {
		/**
		 * Every handle created here looks up its key in this bundle, so each key below must exist
		 * there.
		 */
		private static final String BUNDLE_BASE_NAME = "oracle.odi.owb.resources.messages";

		protected MessageHandleImpl(String pMessageKey) {
			super(pMessageKey);
		}

		@Override
		protected String getBundleBaseName() {
			return BUNDLE_BASE_NAME;
		}
	}
	
	/**
	 * Used when SET ROLE OWB_USER fails; passed with no arguments.
	 */
	public final static MessageHandle OWB_CANNOT_SET_OWB_USER_ROLE = new MessageHandleImpl("owb.cannotSetOwbUserRole");	
	
	/**
	 * Passed the workspace name as its only argument.
	 */
	public final static MessageHandle OWB_CANNOT_SET_OWB_WORKSPACE = new MessageHandleImpl("owb.cannotSetOwbWorkspace");	
	
	public final static MessageHandle OWB_UNEXPECTED_ERROR = new MessageHandleImpl("owb.unexpectedError");	
	
	public final static MessageHandle OWB_UNEXPECTED_OBJECT_ERROR = new MessageHandleImpl("owb.unexpectedObjectError");

	public final static MessageHandle OWB_PHYSICAL_SCHEMA_ERROR = new MessageHandleImpl("owb.physicalSchemaError");
	
	

}
