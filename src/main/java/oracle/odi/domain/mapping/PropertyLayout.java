package oracle.odi.domain.mapping;

import java.util.ArrayList;
import java.util.List;

public class PropertyLayout implements IPropertyDisplayObjectOwner{
	

	/** 
	 * The name of the owning class that the property layout will display.
	 */
	private String owningClassName;
	
	/**
	 * The list of top-level property layout display objects that this PropertyLayout contains.
	 */
	private List<PropertyDisplayObject> displayObjects;
	
	public PropertyLayout () {
	}
	
	
	/**
	 * @return the owningClassName
	 */
	public String getOwningClassName() {
		return owningClassName;
	}

	/**
	 * Sets the name of the object class that is the focus of this layout.
	 * @param inObjectClassName the owningClassName to set
	 */
	public void setOwningClassName(String inObjectClassName) {
		this.owningClassName = inObjectClassName;
	}
	
	@Override
	public List<PropertyDisplayObject> getDisplayObjects() {
		return displayObjects;
	}

	/**
	 * Sets the display objects, or appends them if some are already present.
	 * @param displayObjects the display objects to add
	 */
	public void setDisplayObjects(List<PropertyDisplayObject> displayObjects) {
		// The first call keeps the caller's list itself rather than a copy. Later calls and
		// addDisplayObject then add into that same list.
		if (null == this.displayObjects) {
			this.displayObjects = displayObjects;
		} else {
			// On later calls the new objects are appended to the existing list instead of
			// replacing it.
			this.displayObjects.addAll(displayObjects);
		}
	}
	

	@Override
	public void addDisplayObject(PropertyDisplayObject displayObject) {
		// The list is created lazily, so getDisplayObjects returns null until something has been
		// added.
		if (null == this.displayObjects) {
			this.displayObjects = new ArrayList<PropertyDisplayObject>();
		}
		this.displayObjects.add(displayObject);
	}



	/**
	 * 
	 * This class is the superclass for all objects that can appear in the property layout.
	 *
	 */
	public static class PropertyDisplayObject {
		/**
		 * The parent element of this display object.
		 */
		private IPropertyDisplayObjectOwner displayObjectOwner;
		
		
		/**
		 * Returns the parent of this element.
		 */
		public IPropertyDisplayObjectOwner getDisplayObjectOwner() {
			return displayObjectOwner;
		}
		
		/** Set the parent of this element.
		 * @param inParent
		 */
		public void setDisplayObjectOwner(IPropertyDisplayObjectOwner inParent) {
			this.displayObjectOwner = inParent;
		}
		
		
	}
	
	
	
	/**
	 * A group is itself an owner of display objects, so groups can contain rows or further groups
	 * and build a tree.
	 */
	public static class PropertyDisplayGroup extends PropertyDisplayObject implements IPropertyDisplayObjectOwner {
		
		/**
		 * The NLS key for the title of the group.
		 */
		private String titleNlsKey;
		
		/**
		 * The display objects that this group contains.
		 */
		private List<PropertyDisplayObject> displayObjects = null;
		
		/**
		 * Flag indicating whether this is the default view for the
		 * property layout.
		 */
		private boolean isDefault; 
		

		/**
		 * @return the titleNlsKey
		 */
		public String getTitleNlsKey() {
			return titleNlsKey;
		}

		/**
		 * @param titleNlsKey the titleNlsKey to set
		 */
		public void setTitleNlsKey(String titleNlsKey) {
			this.titleNlsKey = titleNlsKey;
		}

		/**
		 * Translates the title of this property group into the user's language.
		 */
		public String getTranslatedTitle() {
			return MappingUtils.getTranslatedString(titleNlsKey);
		}

		/**
		 * @return the isDefault
		 */
		public boolean getIsDefault() {
			return isDefault;
		}

		/**
		 * @param isDefault the isDefault to set
		 */
		public void setIsDefault(boolean isDefault) {
			this.isDefault = isDefault;
		}

		
		@Override
		public List<PropertyDisplayObject> getDisplayObjects() {
			return displayObjects;
		}

		public void setDisplayObjects(List<PropertyDisplayObject> inDisplayObjects) {
			// This has the same append-or-adopt rule as PropertyLayout.setDisplayObjects, and the
			// caller's list is kept on the first call.
			if (this.displayObjects != null ) {
				this.displayObjects.addAll(inDisplayObjects);
			} else {
				this.displayObjects = inDisplayObjects;
			}
			
		}

		/**
		 * @param inDisplayObj
		 */
		@Override
		public void addDisplayObject(PropertyDisplayObject inDisplayObj) {
			// This is created lazily, so getDisplayObjects returns null while the group is empty.
			if (null == this.displayObjects) {
				this.displayObjects = new ArrayList<PropertyDisplayObject>();
			}
			this.displayObjects.add(inDisplayObj);
			
		}

	}
	
	/**
	 * 
	 * This class represents a row in a property group.
	 *
	 */
	public static class PropertyDisplayRow extends PropertyDisplayObject implements IPropertyDisplayObjectOwner {

		
		/**
		 * The list of property objects that this row contains.
		 */
		private List<PropertyDisplayObject> displayObjects = null;

		@Override
		public List<PropertyDisplayObject> getDisplayObjects() {
			return this.displayObjects;
		}

		public void setDisplayObjects(List<PropertyDisplayObject> inDisplayObjects) {
			// The first call keeps the caller's list itself, and later calls append into it.
			if (this.displayObjects != null ) {
				this.displayObjects.addAll(inDisplayObjects);
			} else {
				this.displayObjects = inDisplayObjects;
			}
			
		}
		
		@Override
		public void addDisplayObject(PropertyDisplayObject inDisplayObj) {
			// This is created lazily, so an empty row returns null from getDisplayObjects.
			if (null == this.displayObjects) {
				this.displayObjects = new ArrayList<PropertyDisplayObject>();
			}
			this.displayObjects.add(inDisplayObj);
		}

		
	}
	
	/**
	 * This class represents a component to be displayed in the property layout.  A property component represents clients
	 * code to be used in place of the default widget.
	 *
	 */
	public static class PropertyDisplayComponent extends PropertyDisplayObject {

		/**
		 * The name of the Java class of the component for this property.
		 */
		private String componentClassName;
		
		/**
		 * The id of the property component.
		 */
		private String id;
		
		/**
		 * Flag indicating whether the component supports the "expand in gird mode" feature.
		 */
		private boolean supportsGridMode;
		
		
		/**
		 * @return the componentClassName
		 */
		public String getComponentClassName() {
			return componentClassName;
		}

		/**
		 * @param inClassName the componentClassName to set
		 */
		public void setComponentClassName(String inClassName) {
			this.componentClassName = inClassName;
		}

		/**
		 * @return the id
		 */
		public String getId() {
			return id;
		}

		/**
		 * @param id the id to set
		 */
		public void setId(String id) {
			this.id = id;
		}

		/**
		 * @return the supportsGridMode
		 */
		public boolean getSupportsGridMode() {
			return supportsGridMode;
		}

		/**
		 * @param supportsGridMode the supportsGridMode to set
		 */
		public void setSupportsGridMode(boolean supportsGridMode) {
			this.supportsGridMode = supportsGridMode;
		}

	}
	
	/**
	 * 
	 * This class represents an individual display property.
	 *
	 */
	public static class DisplayProperty extends PropertyDisplayObject {

		
		/**
		 * The id of the property.
		 */
		private String id;
		
		/**
		 * The NLS key to use as the label for the property in the property editor.
		 */
		private String titleNlsKey;

		/**
		 * The type of the property.
		 */
		private String propertyType;
		
		/**
		 * An action to be associated with the property widget.
		 */
		private String customAction;
		
		/**
		 * Flag indicating whether this property is a pseudo-property.
		 */
		private boolean isPseudoProperty;
		
		/**
		 * Flag indicating whether this property property is read-only.
		 */
		private boolean isReadOnly;
		
		/**
		 * Flag indicating whether the property supports the "expand in gird mode" feature.
		 */
		private boolean supportsGridMode;
		
		/**
		 * @return the id
		 */
		public String getId() {
			return id;
		}
		
		/**
		 * @param id
		 */
		public void setId(String id) {
			this.id = id;
		}		
		
		/**
		 * @return the titleNlsKey
		 */
		public String getTitleNlsKey() {
			return titleNlsKey;
		}

		/**
		 * @param nlsKey The titleNlsKey to set
		 */
		public void setTitleNlsKey(String nlsKey) {
			this.titleNlsKey = nlsKey;
		}
	
		
		/**
		 * @return the customAction
		 */
		public String getCustomAction() {
			return customAction;
		}

		/**
		 * @param customAction the customAction to set
		 */
		public void setCustomAction(String customAction) {
			this.customAction = customAction;
		}
		
		
		/**
		 * Returns the translated NLS title for this property, or null if it has no title key.
		 */		
		public String getTranslatedTitle() {
			// This returns null when there is no key, rather than asking for a translation of a
			// null key.
			if (null == titleNlsKey) {
				return null;
			}
			return MappingUtils.getTranslatedString(titleNlsKey);
		}

		/**
		 * @return the propertyType
		 */
		public String getPropertyType() {
			return propertyType;
		}
		
		/**
		 * @param propertyType the propertyType to set
		 */
		public void setPropertyType(String propertyType) {
			this.propertyType = propertyType;
		}

		/**
		 * @return the isReadOnly
		 */
		public boolean getIsReadOnly() {
			return this.isReadOnly;
			
		}

		/**
		 * @param isReadOnly the isReadOnly to set
		 */
		public void setIsReadOnly(boolean isReadOnly) {
			this.isReadOnly = isReadOnly;
		}

		/**
		 * @return the isPseudoProperty
		 */
		public boolean getIsPseudoProperty() {
			return this.isPseudoProperty;
		}

		/**
		 * @param isPseudoProperty the isPseudoProperty to set
		 */
		public void setIsPseudoProperty(boolean isPseudoProperty) {
			this.isPseudoProperty = isPseudoProperty;
		}

		/**
		 * @return the supportsGridMode
		 */
		public boolean getSupportsGridMode() {
			return supportsGridMode;
		}

		/**
		 * @param supportsGridMode the supportsGridMode to set
		 */
		public void setSupportsGridMode(boolean supportsGridMode) {
			this.supportsGridMode = supportsGridMode;
		}
	
		
	}
	


	
}
