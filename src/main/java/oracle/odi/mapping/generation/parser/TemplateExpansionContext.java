package oracle.odi.mapping.generation.parser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.odi.domain.adapter.project.ITemplate;
import oracle.odi.mapping.generation.TemplateUtils;

/**
 * Represents the current state of the text fetched by expanding the KM templates.
 * The text is kept hierarchically, with the text for each level nested further
 * 
 * Eg.,
 * Level 1
 *  Level 1.1
 *      Level 1.1.1
 *      Level 1.1.2
 *  Level 1.2
 *      Level 1.2.1
 *      Level 1.2.2
 *      
 *  The expanded text is an object model where each node keeps a list of its children
 *
 */
public class TemplateExpansionContext
{
    /**
     * Stores the text of a template block.
     * The text is hierarchical with the leaf nodes being the permanent blocks
     * of text
     * 
     */
    static public class TemplateTextInfo
    {
        int mAbsStartPos = -1;
        int mAbsEndPos = -1;
        int mDispStartPos = -1;
        int mDispEndPos = -1;
        String mText = "";
        boolean mIsTextChanged = false;
        TemplateTextInfo mParentTextInfo = null;
        List<TemplateTextInfo> mChildTextInfoList = new ArrayList<TemplateTextInfo>();
        Object mUserObject = null;
        boolean mIsOverriddenTemplate = false;
        boolean mIsTemplateDeclaration = false;
        boolean mIsCodeBlock = false;
        boolean mIsPersistentBlock = true;
    
        public TemplateTextInfo(int startPos, String text)
        {
            this(startPos, text, true);
        }
        
        public TemplateTextInfo(int startPos, String text, boolean isPersistentText)
        {
            mAbsStartPos = startPos;
            // The absolute end is taken from the initial text length. Later text changes do not
            // update it until the positions are recalculated.
            mAbsEndPos = startPos + text.length();
            mText = text;
            mIsPersistentBlock = isPersistentText;            
        }
        
        /**
         * @return the mAbsStartPos
         */
        public int getAbsStartPos()
        {
            return mAbsStartPos;
        }

        /**
         * @return the mAbsEndPos
         */
        public int getAbsEndPos()
        {
            return mAbsEndPos;
        }

        /**
         * @return the mDispStartPos
         */
        public int getDisplayedStartPos()
        {
            return mDispStartPos;
        }

        /**
         * @return the mDispEndPos
         */
        public int getDisplayedEndPos()
        {
            return mDispEndPos;
        }

        /**
         * @param value the mAbsEndPos to set
         */
        public void setAbsEndPos(int value)
        {
            this.mAbsEndPos = value;
        }
        
        public void setAbsPositions(int start, int end)
        {
            mAbsStartPos = start;
            mAbsEndPos = end;
        }
        
        public void setDisplayedPositions(int start, int end)
        {
            mDispStartPos = start;
            mDispEndPos = end;
        }
        
        /**
         * @return the mText
         */
        public String getText()
        {
            return mText;
        }

        /**
         * Returns a user object if set else null
         * @return
         */
        public Object getUserObject()
        {
            return mUserObject;
        }

        public void setUserObject(Object obj)
        {
            mUserObject = obj;
        }

        /**
         * @return the mIsCodeBlock
         */
        public boolean isCodeBlock()
        {
            return mIsCodeBlock;
        }

        /**
         * @param value the mIsCodeBlock to set
         */
        public void setIsCodeBlock(boolean value)
        {
            this.mIsCodeBlock = value;
        }

        
        /**
         * @return the mIsPersistentBlock
         */
        public boolean isPersistentBlock()
        {
            return mIsPersistentBlock;
        }
        
        /**
         * @param value the mIsPersistentBlock to set
         */
        public void setIsPersistentBlock(boolean value)
        {
            mIsPersistentBlock = value;
        }
    
        public int getTextLength()
        {
            return getText().length();
        }
        
        public String toString()
        {
            return getText();
        }
    
        public String getExpandedText()
        {
            return mText;
        }
        
        public String getFullExpandedText()
        {
            return mText;
        }
    
        public String getCollapsedText()
        {
            return mText;
        }
        
        public String getDecoratedCollapsedText()
        {
            return mText;
        }
        
        public String getExpandedText(int expansionLevel)
        {
            StringBuffer resultBuff = new StringBuffer();
            internalGetExpandedText(resultBuff, expansionLevel);
            return resultBuff.toString();
        }
        
        private void internalGetExpandedText(StringBuffer resultBuff, int expansionLevel)
        {
            // Level 0 stops the descent and shows this node as its collapsed text. Any other level
            // emits the node's own text and recurses into its children with the level reduced by
            // one.
            if (expansionLevel == 0)
            {
                String collapsedText = getCollapsedText();
                // if there is text already in the buffer and this
                // is an expandable block add a new line char
                // Eg., DoSomething + <u78 SELECT * ...> ensures that DoSomething and <u78 do not get appended
                if (resultBuff.length() > 0 && isExpandable()
                        // if collapsed text starts with a new line we may not want to add one
                        && !collapsedText.startsWith("\n"))
                {
                    // check that the last character in the buffer is a newline
                    char lastChar = resultBuff.charAt(resultBuff.length() - 1);
                    if (lastChar != '\n')
                    {
                        resultBuff.append("\n");
                    }
                }
                
                resultBuff.append(collapsedText);
            }
            else
            {
                resultBuff.append(getExpandedText());
                for(TemplateTextInfo child: getChildTextInfoList())
                {
                    child.internalGetExpandedText(resultBuff, expansionLevel - 1);                    
                }
            }
        }
        
        public String getDisplayedText()
        {
            StringBuffer resultBuff = new StringBuffer();
            resultBuff.append(mText);
            for(TemplateTextInfo textInfo: getChildTextInfoList())
            {
                resultBuff.append(textInfo.getDisplayedText());
            }
            return resultBuff.toString();
        }
        
        public void setText(String text)
        {
            mText = text;
        }
    
        public void setTextChanged(boolean value)
        {
            mIsTextChanged = value;
        }
    
        public void appendText(String text)
        {
            mText += text;
        }
    
        public boolean isTextChanged()
        {
            return mIsTextChanged;
        }
        
        /**
         * Check if a child or the text info itself is an overridden template
         * @return
         */
        public boolean isChildOrSelfOverriddenTemplate()
        {
            if (isOverriddenTemplate())
            {
                return true;
            }
            for(TemplateTextInfo textInfo: getChildTextInfoList())
            {
                boolean isChildOverriden = textInfo.isChildOrSelfOverriddenTemplate();
                if (isChildOverriden)
                {
                    return true;
                }
            }
            return false;
        }
        
        public boolean isOverriddenTemplate()
        {
            //if mIsOverriddenTemplate is set to true we will return true
            //else if for an expandable text info where only a part of the text is overriden so we check if text
            //has changed
            return mIsOverriddenTemplate || (isExpandable() && isTextChanged());
        }

        public void setIsOverriddenTemplate(boolean value)
        {
            mIsOverriddenTemplate = value;
        }

        public void setIsTemplateDeclaration(boolean value)
        {
            mIsTemplateDeclaration = value;
        }

        public boolean isTemplateDeclaration()
        {
            return mIsTemplateDeclaration;
        }

        public void addChildTextInfo(TemplateTextInfo textInfo)
        {
            mChildTextInfoList.add(textInfo);
            textInfo.mParentTextInfo = this;
        }
        
        public void insertChildTextInfo(TemplateTextInfo textInfo, int index)
        {
            mChildTextInfoList.add(index, textInfo);
            textInfo.mParentTextInfo = this;
        }
        
        /**
         * Note: this method assumes that the textinfo's in the list have already been correctly set
         * with the startPos and the text
         * @param textInfoList
         */
        public void setChildTextInfoList(List<TemplateTextInfo> textInfoList)
        {
            // The given nodes are appended to any existing children; they do not replace them.
            mChildTextInfoList.addAll(textInfoList);
            for(TemplateTextInfo childInfo: textInfoList)
            {
                childInfo.mParentTextInfo = this;
            }
        }
    
        public TemplateTextInfo getParentTextInfo()
        {
            return mParentTextInfo;
        }
    
        public List<TemplateTextInfo> getChildTextInfoList()
        {
            return mChildTextInfoList;
        }
        
        /**
         * Returns the nearest expandable ancestor. If there is no such ancestor, it returns the
         * tree's root. It returns null only when this node has no parent.
         */
        public TemplateTextInfo getParentExpandableInfo()
        {
            TemplateTextInfo parent = getParentTextInfo();
            while(parent != null)
            {
                if (parent.isExpandable())
                {
                    return parent;
                }
                if (parent.getParentTextInfo() == null)
                {
                    //reached the root
                    return parent;
                }
                parent = parent.getParentTextInfo();                
            }
            return parent;
        }
        
        protected boolean removeChildTextInfo(TemplateTextInfo textInfo)
        {
            // Removing a child marks its direct parent both as changed and as overridden. This
            // makes the parent's edited text count as a local override. The search goes depth
            // first and stops at the first parent that holds the node.
            if (mChildTextInfoList.contains(textInfo))
            {
                mChildTextInfoList.remove(textInfo);
                mIsTextChanged = true;
                mIsOverriddenTemplate = true;
                return true;
            }
            for(TemplateTextInfo childTextInfo : mChildTextInfoList)
            {
                boolean isRemoved = childTextInfo.removeChildTextInfo(textInfo);
                if (isRemoved)
                {
                    return true;
                }
            }
            return false;
        }

        public TemplateTextInfo getLastChildTextInfo()
        {
            // Returns null for a node with no children.
            if (mChildTextInfoList == null || mChildTextInfoList.size() == 0)
            {
                return null;
            }
            return mChildTextInfoList.get(mChildTextInfoList.size() - 1);
        }

        /**
         * Returns the rooted text info tree upto its leaf nodes
         * @return
         */
        public List<TemplateTextInfo> getFullTextInfoList()
        {
            // The node itself is left out. The list is every descendant in pre-order, which puts
            // each parent before its children and the nodes in text order.
            List<TemplateTextInfo> result = new ArrayList<TemplateTextInfo>();
            for(TemplateTextInfo info : getChildTextInfoList())
            {
                internalGetFullTextInfoList(result, info);
            }
            return result;
        }

        private void internalGetFullTextInfoList(List<TemplateTextInfo> result, TemplateTextInfo textInfoNode)
        {
            result.add(textInfoNode);
            for(TemplateTextInfo info : textInfoNode.getChildTextInfoList())
            {
                internalGetFullTextInfoList(result, info);
            }
        }
        
        public List<TemplateTextInfo> getDisplayedTextInfoList()
        {
            List<TemplateTextInfo> result = new ArrayList<TemplateTextInfo>();
            if (isExpanded())
            {
                result.add(this);
            }
            for(TemplateTextInfo info : getChildTextInfoList())
            {
                if (info.isExpanded())
                {
                    internalGetDisplayedTextInfoList(result, info);
                }
            }
            return result;
        }

        private void internalGetDisplayedTextInfoList(List<TemplateTextInfo> result, TemplateTextInfo textInfoNode)
        {
            result.add(textInfoNode);
            for(TemplateTextInfo info : textInfoNode.getChildTextInfoList())
            {
                if (info.isExpanded())
                {
                    internalGetDisplayedTextInfoList(result, info);
                }
            }
        }
        
        /**
         * Searches every descendant and returns the first match in pre-order. Returns null if no
         * template has that name.
         */
        public TemplateTextInfo findExpandableTextInfo(String templateName)
        {
            TemplateTextInfo result = null;
            for(TemplateTextInfo textInfo : getFullTextInfoList())
            {
                result = textInfo.findExpandableTextInfo(templateName);
                if (result != null)
                {
                    return result;
                }
            }
            return result;
        }

        public boolean isExpanded()
        {
            return true;
        }

        public boolean isExpandable()
        {
            return false;
        }
        
        public void expand()
        {
        }
        
        public void collapse()
        {
        }
        
        /**
         * Calculates the offsets of the children assuming that this text info's offset has changed
         * @param absOffset
         * @param displayOffset
         * @return total length of absolute text nodes and visible display text nodes
         */
        public int[] recalculateTextPositions(int absOffset, int displayOffset)
        {
            // Recomputes start and end positions for this node and its whole subtree, laid out one
            // after another from the given offsets. It returns {absolute length, displayed
            // length}. An expandable node's own text is not counted, because its content lives in
            // its children. For example, a plain node "AB" at offset 10 with a plain child "CD"
            // gets abs 10..14, and the child gets 12..14.
            mAbsStartPos = absOffset;
            mDispStartPos = displayOffset;
            
            int totalAbsLength = 0;
            int totalDispLength = 0;
            if (!this.isExpandable())
            {
                int fixedTextLength = mText.length();
                totalAbsLength += fixedTextLength;
                totalDispLength += fixedTextLength;
            }
            for(TemplateTextInfo textInfo : getChildTextInfoList())
            {
                // Each child starts where the previous sibling ended, so the children must be in
                // text order for the positions to be contiguous.
                int[] lengthArray = textInfo.recalculateTextPositions(absOffset + totalAbsLength, displayOffset + totalDispLength);
                totalAbsLength += lengthArray[0];
                // Children of a collapsed node add nothing to the display length. They still get
                // display offsets, but those are not used while the node is collapsed.
                if (isExpanded())
                {
                    totalDispLength += lengthArray[1];
                }
            }
            // The absolute length still covers all the children, but the display length is
            // replaced. For example, a collapsed block whose collapsed text is 3 characters long,
            // over 20 characters of children, ends up with abs length 20 and display length 3.
            if (!isExpanded())
            {
                // a collapsed block only displays its collapsed text
                totalDispLength = getCollapsedText().length();            
            }
            
            mAbsEndPos = mAbsStartPos + totalAbsLength;
            mDispEndPos = mDispStartPos + totalDispLength;
            return new int[]{totalAbsLength, totalDispLength};
        }
        
        /**
         * Returns a map of all the expandable text blocks in the children
         * 
         * @return
         */
        public Map<String, TemplateExpandInfo> getChildExpandInfoMap()
        {
            Map<String, TemplateExpandInfo> result =
                new LinkedHashMap<String, TemplateExpandInfo>();
            for(TemplateTextInfo textInfo : getFullTextInfoList())
            {
                if (textInfo instanceof TemplateExpandInfo)
                {
                    TemplateExpandInfo expandInfo = (TemplateExpandInfo) textInfo;
                    // The map is keyed by template name. When a name occurs more than once, the
                    // later block in tree order replaces the earlier one, while the key keeps its
                    // first position.
                    result.put(expandInfo.getTemplateName(), expandInfo);
                }
            }
            return result;
        }
        
        /**
         * Iterates through the children and if any of them were expanded, translates the expansion to the
         * newly added expandinfo's
         * @param oldChildExpandInfoMap
         */
        public void setExpansionState(Map<String, TemplateExpandInfo> oldChildExpandInfoMap)
        {
            // Expansion state is matched by template name only. A template name with no entry in
            // the old map keeps its current state, which starts out expanded.
            for(TemplateTextInfo textInfo : getFullTextInfoList())
            {
                if (textInfo instanceof TemplateExpandInfo)
                {
                    TemplateExpandInfo expandInfo = (TemplateExpandInfo) textInfo;
                    // copy the expansion state of the same template from the old map
                    
                    TemplateExpandInfo oldExpandInfo = oldChildExpandInfoMap.get(expandInfo.getTemplateName());
                    if (oldExpandInfo != null)
                    {
                        expandInfo.isExpanded = oldExpandInfo.isExpanded;
                    }
                }                
            }
        }
        
        public TemplateTextInfo findChildWithText(String text)
        {
            for(TemplateTextInfo textInfo : getFullTextInfoList())
            {
                String expandedText = textInfo.getExpandedText();
                if (expandedText != null)
                {
                    if (expandedText.indexOf(text) >= 0)
                    {
                        return textInfo;
                    }
                }
            }
            return null;
        }

        public void insertTextAfter(String existingText, String newText)
        {
            // The new text goes right after the first occurrence only. For example, existing "AB"
            // in "xABy" with new "C" gives "xABCy". If there is no occurrence, nothing changes and
            // the changed flag is left as it was.
            String expandedText = getExpandedText();
            int index = expandedText.indexOf(existingText);
            if (index >= 0)
            {
                expandedText = insertText(expandedText, index + existingText.length(), newText);
                setText(expandedText);
                setTextChanged(true);
            }
        }
    }//static class TemplateTextInfo
    
    /**
     * For the expanded text representing a template
     *
     */
    static public class TemplateExpandInfo extends TemplateTextInfo
    {
        String mTemplateName = null;
        String mTechnoName = null;
        String mLanguageName = null;
        String mCollapsedText = null;
        boolean isDefault = false;
        boolean isExpanded = false;
        ITemplate mTemplate = null;
    
        public TemplateExpandInfo(String templateName, String languageName, String technoName, int startPos,
                String collapsedText, String templateText, boolean isLocalOverride, ITemplate template)
        {
            super(startPos, templateText);
            mTemplateName = templateName;
            mTechnoName = technoName;
            mLanguageName = languageName;
            mCollapsedText = collapsedText;
            // A new template block always starts out expanded.
            isExpanded = true;
            mIsOverriddenTemplate = isLocalOverride;
            mTemplate = template;
        }
        
        public String getTemplateName()
        {
            return mTemplateName;
        }
    
        public String getLanguageName()
        {
            return mLanguageName;
        }
    
        public String getTechnologyName()
        {
            return mTechnoName;
        }
        
        public boolean isExpanded()
        {
            return isExpanded;
        }
    
        public boolean isExpandable()
        {
            return true;
        }
    
        public ITemplate getTemplate()
        {
            return mTemplate;
        }
        
        public void expand()
        {
            if (!isExpanded)
            {
                isExpanded = true;
            }
        }
        
        public void collapse()
        {
            isExpanded = false;
        }
        
        /**
         * Text is added to a trailing plain child, because the block's own text is not displayed
         * while expanded. A new child is created when there are no children or the last child is
         * itself expandable. Appending to that child would otherwise put the text inside a nested
         * template.
         */
        public void appendText(String text)
        {
            TemplateTextInfo lastTextInfo = null;
            if (mChildTextInfoList.size() > 0)
            {
                lastTextInfo = mChildTextInfoList.get(mChildTextInfoList.size() - 1);
                if (lastTextInfo.isExpandable())
                {
                    lastTextInfo = null; // create a new one
                }
            }
            if (lastTextInfo == null)
            {
                // The start position 0 is provisional; the real value is set when the positions
                // are recalculated.
                lastTextInfo = new TemplateTextInfo(0, "");
                mChildTextInfoList.add(lastTextInfo);
                lastTextInfo.mParentTextInfo = this;
            }
            lastTextInfo.appendText(text);
        }
        
        /**
         * While a block is expanded, its content is held in its children, so its own text is
         * empty. While it is collapsed, it shows only the collapsed text.
         */
        public String getText()
        {
            if (isExpanded)
            {
                return "";
            }
            else
            {
                return getCollapsedText();
            }
        }
    
        /**
         * An expandable block contributes no text of its own to an expansion. Its children supply
         * the text.
         */
        public String getExpandedText()
        {
            return "";
        }
        
        public String getFullExpandedText()
        {
            StringBuffer resultBuff = new StringBuffer();
            for(TemplateTextInfo child: getChildTextInfoList())
            {
                resultBuff.append(child.getFullExpandedText());
            }
            return resultBuff.toString();
        }
        
        public String getCollapsedText()
        {
            return mCollapsedText;
        }
        
        public String getDecoratedCollapsedText()
        {
            // The suffix is added for any non-code block that is overridden itself or has an
            // overridden descendant.
            return mCollapsedText + (!isCodeBlock() && isChildOrSelfOverriddenTemplate() ? "(Local Override)" : "");
        }
        
        public String getDisplayedText()
        {
            StringBuffer resultBuff = new StringBuffer();
            if (isExpanded())
            {
                for(TemplateTextInfo textInfo: getChildTextInfoList())
                {
                    resultBuff.append(textInfo.getDisplayedText());
                }
            }
            else
            {
                resultBuff.append(getCollapsedText());
            }
            return resultBuff.toString();
        }
        
        public void setCollapsedText(String text)
        {
            mCollapsedText = text;
        }
        
        /**
         * Besides an explicit override, a block counts as changed only when one of its direct
         * plain children changed. Changes inside nested templates are reported by those templates
         * themselves.
         */
        @Override
        public boolean isTextChanged()
        {
            if (mIsOverriddenTemplate)
            {
                return true;
            }

            // template node is considered to be changed if at least one immediate child (non-expandable nodes only) 
            // is modified.  if we blindly merge the text of all descendants, then we would give a false-positive whenever
            // a child node is modified.  we do not handle
            // the case where a non-changed child contains more than one text node.
            for (TemplateTextInfo textInfo : getChildTextInfoList())
            {
                if (!textInfo.isExpandable() && textInfo.isTextChanged())
                {
                    return true;
                }
            }
            
            return false;
        }
        
        @Override
        public TemplateTextInfo findExpandableTextInfo(String templateName)
        {
            // A null name never matches.
            if (templateName != null && templateName.equals(this.getTemplateName()))
            {
                return this;
            }
            return super.findExpandableTextInfo(templateName);
        }
    }//static class TemplateExpandInfo


    TemplateUtils templateUtils = null;
    
    static boolean showTemplateDeclarations = false;
    
    /**
     * A list of all nodes which have each been overridden 
     * locally at least once in this expansion.
     */
    List<OdiTemplateTemplateNode> localOverriddenTemplateNodes = null;

    TemplateTextInfo rootTextInfoNode;

    /**
     * Constructor
     * @param templateUtils
     * @param textInfoList
     */
    public TemplateExpansionContext(TemplateUtils templateUtils, List<TemplateTextInfo> textInfoList)
    {
        this.templateUtils = templateUtils;
        
        // we add a root textinfo node to expose methods like getFullTextInfoList() and keep the root node out of the
        // list
        rootTextInfoNode = new TemplateTextInfo(0,  "");
        rootTextInfoNode.setChildTextInfoList(textInfoList);
    }
    
    /**
     * Returns the full expanded text
     * @return
     */
    public String getFullExpandedText()
    {
        StringBuffer resultBuff = new StringBuffer();
        
        List<TemplateTextInfo> fullTextInfoList = getFullTextInfoList();
        for(TemplateTextInfo textInfo : fullTextInfoList)
        {
            resultBuff.append(textInfo.getExpandedText());
        }
        return resultBuff.toString();
    }

    /**
     * Returns text that expands the template blocks to the passed expansionLevel
     * 
     * Level 1  -> 0
     * Level 1.1  -> 1
     * 
     * @return
     */
    public String getExpandedText(int expansionLevel)
    {
        // The root node is one extra level above the top blocks, so level 0 here means the root's
        // children are shown collapsed.
        return rootTextInfoNode.getExpandedText(expansionLevel + 1);
    }

    public String getDisplayedText()
    {
        return rootTextInfoNode.getDisplayedText();
    }
    
    
    /**
     * Returns the template text with all overridden parts displayed at the end
     * @return
     */
    public String getPersistentTemplateTextWithOverrides()
    {
        // The overridden template declarations are appended after the persistent text. They are
        // not written where the templates are used.
        String text = getPersistentTemplateText();
        text += getOverriddenTemplateDeclarations();
        
        return text;
    }
    

    /**
     * @return the templateUtils
     */
    public TemplateUtils getTemplateUtils()
    {
        return templateUtils;
    }
    
    /**
     * @return the rootTextInfoNode
     */
    public TemplateTextInfo getRootTemplateTextInfo()
    {
        return rootTextInfoNode;
    }
    
    public void addLocalOverriddenTemplateNode(OdiTemplateTemplateNode template)
    {
        // The list is created on the first add. Until then, getOverriddenTemplateNodes returns
        // null.
        if (localOverriddenTemplateNodes == null)
        {
            localOverriddenTemplateNodes = new ArrayList<OdiTemplateTemplateNode>();
        }
        localOverriddenTemplateNodes.add(template);
    }
    
    public List<OdiTemplateTemplateNode> getOverriddenTemplateNodes()
    {
        return localOverriddenTemplateNodes;
    }
    
    /**
     * call this method when expansion happens..
     */
    public void recalculateTextPositions()
    {
        rootTextInfoNode.recalculateTextPositions(0, 0);
    }
    
    public String getCollapsedText()
    {
        StringBuffer resultBuff = new StringBuffer();
        
        for(TemplateTextInfo textInfo : getChildTextInfoList())
        {
            resultBuff.append(textInfo.getCollapsedText());
        }
        return resultBuff.toString();
    }
    
    /**
     * Only the top-level blocks are read, each through its collapsed text, so nested templates
     * stay as references. Code blocks, non-persistent blocks and template declarations are left
     * out.
     */
    public String getPersistentTemplateText()
    {
        StringBuffer resultBuff = new StringBuffer();
        
        for(TemplateTextInfo textInfo : getChildTextInfoList())
        {
            // codeblocks are not persistent
            if (textInfo.isCodeBlock() ||
                //exclude all temporary blocks                 
                !textInfo.isPersistentBlock() ||
                //remove standard template declarations
                textInfo.isTemplateDeclaration())
            {
                continue;
            }
            resultBuff.append(textInfo.getCollapsedText());
        }
        return resultBuff.toString();
    }

    /**
     * Returns the fully expanded text of the first code block, anywhere in the tree, whose
     * collapsed text contains the km-scope marker. Returns null if there is none.
     */
    public String getKMLocalSubstitutionVariableText()
    {
        for(TemplateTextInfo textInfo : getFullTextInfoList())
        {
            if (textInfo.isCodeBlock())
            {
                String collapsedText = textInfo.getCollapsedText();
                if (collapsedText.contains("GROOVY scope='km'"))
                {
                    return textInfo.getFullExpandedText();
                }
            }
        }
        return null;
    }
    
    /**
     * Same as the km variant, but matches the task-scope marker.
     */
    public String getKMTaskSubstitutionVariableText()
    {
        for(TemplateTextInfo textInfo : getFullTextInfoList())
        {
            if (textInfo.isCodeBlock())
            {
                String collapsedText = textInfo.getCollapsedText();
                if (collapsedText.contains("GROOVY scope='task'"))
                {
                    return textInfo.getFullExpandedText();
                }
            }
        }
        return null;
    }
    
    public String getOverriddenTemplateDeclarations()
    {
        StringBuffer resultBuff = new StringBuffer();
        
        boolean first = true;
        
        for (TemplateTextInfo textInfo : getFullTextInfoList())
        {
            // Each changed, non-code template is written out as its own declaration, in tree
            // order. getExpandedText(1) gives the block's own text followed by its children shown
            // collapsed, so nested templates stay as references.
            if (textInfo instanceof TemplateExpandInfo && !textInfo.isCodeBlock() && textInfo.isTextChanged())
            {
                if (first)
                {
                    // An extra newline goes before the first declaration only, to separate the
                    // overrides from the preceding template text.
                    resultBuff.append("\n");
                    first = false;
                }
                resultBuff.append("\n");
                TemplateExpandInfo expandInfo = (TemplateExpandInfo) textInfo;
                resultBuff.append(TemplateUtils.getTemplateDeclaration(expandInfo.getTemplateName(), expandInfo.getLanguageName(), expandInfo.getTechnologyName(), true));
                resultBuff.append(expandInfo.getExpandedText(1));
                resultBuff.append("\n{# ENDTEMPLATE #}\n");
            }
        }
        
        return resultBuff.toString();
    }
    
    /**
     * Reverts the local overrides of the text block and its children
     * @param textInfo
     */
    public void revertOverriddenTemplate(TemplateTextInfo textInfo)
    {
        // Clears the override flag on the block. It also clears the changed flag on every plain
        // descendant, going through nested expandable blocks, so isTextChanged reports false
        // afterwards.
        textInfo.setIsOverriddenTemplate(false);
        for(TemplateTextInfo childInfo: textInfo.getChildTextInfoList())
        {
            if (!childInfo.isExpandable())
            {
                childInfo.setTextChanged(false);
            }
            else
            {
                revertOverriddenTemplate(childInfo);
            }
        }
    }

    /**
     * Deletes length characters from origText starting at startPos
     * @param origText
     * @param startPos
     * @param length
     * @return
     */
    public static String deleteText(String origText, int startPos, int length)
    {
        String result = "";
        int origLength = origText.length();
        // Deletes by concatenating a prefix and a suffix. For example, "abcdef" with startPos 2
        // and length 3 gives "ab" + "f" = "abf". When startPos is 0, no prefix is kept.
        if (startPos > 0 && origLength >= length)
        {
            result += origText.substring(0, startPos);
        }

        if (origLength > startPos + length)
        {
            result += origText.substring(startPos + length);
        }
        return result;
    }

    /**
     * Inserts text in origText before startPos
     * @param origText
     * @param startPos
     * @param insertionText
     * @return
     */
    public static String insertText(String origText, int startPos, String insertionText)
    {
        // For example, "abc" with startPos 1 and "X" gives "aXbc". When startPos is past the end,
        // neither a prefix nor a suffix is kept and only insertionText is returned.
        String result = "";
        int origLength = origText.length();
        if (startPos > 0 && origLength >= startPos)
        {
            result += origText.substring(0, startPos);
        }

        result += insertionText;
        
        if (startPos <= origLength)
        {
            result += origText.substring(startPos);
        }
        return result;
    }
    
    public TemplateTextInfo findTextInfoInDisplayedText(int displayPos)
    {
        List<TemplateTextInfo> result = new ArrayList<TemplateTextInfo>();
        
        // An expanded block is skipped because its children, listed after it, carry its displayed
        // text. A collapsed block matches on its own collapsed text.
        for(TemplateTextInfo info : getDisplayedTextInfoList())
        {
            if (info.isExpandable())
            {
                // expanded blocks are represented by their children
                if (info.isExpanded())
                {
                    continue;
                }
            }
            // Both ends are inclusive, so a position on the boundary between two blocks matches
            // the earlier one.
            if (displayPos >= info.getDisplayedStartPos() && displayPos <= info.getDisplayedEndPos())
            {
                return info;
            }
            if (info.getDisplayedStartPos() > displayPos)
            {
                // Assumes the displayed list is ordered by display start position.
                break; //future info's dont need to be checked
            }            
        }
        return null;
    }
    
    /**
     * Returns a template text info that corresponds to this absolute position.
     * 
     * if append to block is true, then this method may return a non-expandable block that ends at the position,
     * so that text can be appended to it
     * 
     * @param parentBlock
     * @param absPos
     * @param appendToBlock
     * @return
     */
    public TemplateTextInfo findTextInfoInFullText(TemplateTextInfo parentBlock, int absPos, boolean appendToBlock)
    {
        // A null parentBlock means the search covers the whole tree.
        if (parentBlock == null)
        {
            parentBlock = rootTextInfoNode;
        }
        List<TemplateTextInfo> infoList = parentBlock.getFullTextInfoList();
        
        int infoCount = infoList.size();
        TemplateTextInfo lastInfoBeforePos = null;
        for(int index = 0; index < infoCount; index++)
        {
            TemplateTextInfo info = infoList.get(index);
            if (info.isExpandable() && info.isExpanded())
            {
                continue;
            }
            if (!info.isPersistentBlock())
            {
                continue; //dont return temporary blocks
            }
            // A position equal to a block's end is accepted only when appending. It is only
            // accepted for a persistent, non-expandable block whose nearest expandable ancestor is
            // expanded. Otherwise a block matches only when start <= absPos < end.
            if (absPos >= info.getAbsStartPos() && absPos == info.getAbsEndPos() &&
                //dont select an expandable block since we dont want text to be insert
                //in a child of the block
                !info.isExpandable() &&
                //the enclosing expandable block must be expanded
                (info.getParentExpandableInfo() == null || info.getParentExpandableInfo().isExpanded()) &&
                //return only non-pseudo text blocks (eg., Schema name ... etc, under target columns)
                info.isPersistentBlock() &&
                appendToBlock)
            {
                return info;
            }
            else if (absPos >= info.getAbsStartPos() && absPos < info.getAbsEndPos())
            {
                return info;
            }
            // This relies on the pre-order list having ascending start positions, so no later
            // block can contain absPos.
            if (info.getAbsStartPos() > absPos)
            {
                break; //info's after are beyond abspos
            }
            lastInfoBeforePos = info;
        }

        // no match: insert a new text info
        if (rootTextInfoNode.mChildTextInfoList.size() == 0)
        {
            // if the root has no children, add one with empty text
            TemplateTextInfo newTextInfo  = new TemplateTextInfo(0,  "");
            rootTextInfoNode.addChildTextInfo(newTextInfo);
            return newTextInfo;
        }
        
        int index = 0;
        // The new empty block is inserted before the first child that starts at or after absPos.
        // If there is none, it is appended at the end. Its positions stay at 0..0 until the
        // positions are recalculated.
        for(TemplateTextInfo childInfo : parentBlock.getChildTextInfoList())
        {
            if (childInfo.getAbsStartPos() >= absPos)
            {
                break;
            }
            index++;
        }
        //append it in the parent
        TemplateTextInfo newTextInfo  = new TemplateTextInfo(0,  "");
        parentBlock.insertChildTextInfo(newTextInfo, index);
        return newTextInfo;
    }

    /**
     * Finds the smallest expandable block that encloses the abspos
     *
     * @param absPos
     * @return
     */
    public TemplateExpandInfo getSmallestEnclosingExpandableBlock(int absPos)
    {
        List<TemplateTextInfo> result = new ArrayList<TemplateTextInfo>();
        
        List<TemplateTextInfo> fullTextInfoList = getFullTextInfoList();
        
        // In a reversed pre-order list, descendants come before their ancestors. That is why the
        // first expandable block containing absPos is the innermost one.
        Collections.reverse(fullTextInfoList); //look from deeper blocks firsts
        
        for(TemplateTextInfo info : fullTextInfoList)
        {
            if (!info.isExpandable())
            {
                continue;
            }
            if (absPos >= info.getAbsStartPos() && absPos < info.getAbsEndPos())
            {
                return (TemplateExpandInfo)info;
            }
            if (info.getAbsStartPos() > absPos)
            {
                continue; //this block starts after the position
            }            
        }
        return null;
    }

    /**
     * Finds the expandable text info for the template with the given name
     * @param templateName
     * @return
     */
    public TemplateTextInfo findExpandableTextInfo(String templateName)
    {
        return rootTextInfoNode.findExpandableTextInfo(templateName);
    }

    public List<TemplateTextInfo> getChildTextInfoList()
    {
        return rootTextInfoNode.getChildTextInfoList();
    }
    
    /**
     * 
     * @return
     */
    public List<TemplateTextInfo> getFullTextInfoList()
    {
        return rootTextInfoNode.getFullTextInfoList();
    }
    
    /**
     * Only the top-level code blocks are returned; code blocks nested inside templates are not.
     */
    public List<TemplateTextInfo> getGroovyBlocks()
    {
        List<TemplateTextInfo> result = new ArrayList<TemplateTextInfo>();
        for(TemplateTextInfo textInfo : getRootTemplateTextInfo().getChildTextInfoList())
        {
            if (textInfo.isCodeBlock())
            {
                result.add(textInfo);
            }
        }
        
        return result;
    }
    
    public List<TemplateExpandInfo> getAllExpandableBlocks()
    {
        List<TemplateExpandInfo> result = new ArrayList<TemplateExpandInfo>();
        for(TemplateTextInfo textInfo : getFullTextInfoList())
        {
            if (textInfo instanceof TemplateExpandInfo)
            {
                result.add((TemplateExpandInfo)textInfo);
            }
        }
        return result;
    }
    
    public List<TemplateTextInfo> getDisplayedTextInfoList()
    {
        return rootTextInfoNode.getDisplayedTextInfoList();
    }

    
    public void expandText(int pos, boolean expandAll)
    {
        List<TemplateTextInfo> textInfoList = getFullTextInfoList();
        for(TemplateTextInfo info: textInfoList)
        {
            // With expandAll, every block is expanded. Otherwise only the first block in pre-order
            // whose displayed range contains pos is expanded, and positions are recalculated in
            // both cases.
            if (expandAll)
            {
                info.expand();
            }
            else if (pos >= info.getDisplayedStartPos() && pos <= info.getDisplayedEndPos())
            {
                info.expand();
                break;
            }
        }
        // Display positions depend on the expansion state, so they have to be recalculated after
        // any expansion.
        recalculateTextPositions();
    }
    
    public void expandText(TemplateTextInfo textInfo)
    {
        textInfo.expand();
        recalculateTextPositions();
    }
    
    /**
     * Mirrors expandText(int, boolean). The first block in pre-order whose display range contains
     * pos is collapsed.
     */
    public void collapseText(int pos, boolean collapseAll)
    {
        List<TemplateTextInfo> textInfoList = getFullTextInfoList();
        for(TemplateTextInfo info: textInfoList)
        {
            if (collapseAll)
            {
                info.collapse();
            }
            else if (pos >= info.getDisplayedStartPos() && pos <= info.getDisplayedEndPos())
            {
                info.collapse();
                break;
            }
        }
        recalculateTextPositions();
    }
    
    public void collapseText(TemplateTextInfo textInfo)
    {
        textInfo.collapse();
        recalculateTextPositions();
    }
    
    public void removeTextInfo(TemplateTextInfo textInfo)
    {
        // The parent of the removed node is marked as overridden. See removeChildTextInfo.
        rootTextInfoNode.removeChildTextInfo(textInfo);
        recalculateTextPositions();
    }
    
    public int convertDisplayPosToAbsolutePos(int displayPos)
    {
        TemplateTextInfo textInfo = findTextInfoInDisplayedText(displayPos);
        // Returns -1 when no displayed block contains the position.
        if (textInfo == null)
        {
            return -1;
        }
        // The offset into the displayed block is carried over to the absolute text. For example, a
        // block displayed at 10..15 with absolute start 40 maps displayPos 12 to 42.
        int offset = displayPos - textInfo.getDisplayedStartPos();
        return textInfo.getAbsStartPos() + offset;
    }
    
    public Map<String, TemplateExpandInfo> getChildExpandInfoMap()
    {
        return rootTextInfoNode.getChildExpandInfoMap();
    }
    
    public void setExpansionState(Map<String, TemplateExpandInfo> oldChildExpandInfoMap)
    {
        rootTextInfoNode.setExpansionState(oldChildExpandInfoMap);
    }
    
    public List<ITemplate> getDependentTemplates()
    {
        List<TemplateExpandInfo> expandInfoList = getAllExpandableBlocks();
        
        List<ITemplate> templateList = new ArrayList<ITemplate>();
        
        for(TemplateExpandInfo expandInfo : expandInfoList)
        {            
            ITemplate template = expandInfo.getTemplate();
            // Blocks without a template object are skipped. The result follows tree order and may
            // contain the same template more than once.
            if (template != null)
            {
                templateList.add(template);
            }
        }
        
        return templateList;
    }
}
