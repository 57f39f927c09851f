/*
 * Models a path as a list of steps, each a child or attribute axis with a qualified name, and
 * renders it as text. New paths come only from createXPath, which copies a parent's steps and
 * appends new ones, leaving the parent untouched. Equality and hashing both go through toString,
 * whose text is cached in mXPath, while toAbbrString caches a prefix-based form in mAbbrXPath;
 * both caches rely on the step list never changing after construction.
 */
package oracle.odi.jdbc.driver.xml.model.xmlmodel;

import com.torrorix.tools.core.SnpsStringTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;

public class OdiXPath
{
    /**
     * Cached toString text; null until first requested.
     */
    private String mXPath;
    private String mAbbrXPath;
 
    /**
     * Version with a list of steps
     */
    private  List<Step> steps_;
    
    /**
     * Constants compared by identity; the private constructor allows only Child and Attribute, and
     * rendering treats anything that is not Child as an attribute.
     */
    public static class Axis
    {
        public static Axis Child = new Axis();
        public static Axis Attribute = new Axis();
       
        private Axis()
        {
        }
    }
    
    public static class Test
    {
        public static Test Name = new Test();
        
        private Test()
        {
            
        }
    }
    
    public static class Step
    {
        Axis m_axis;
        Test test_;
        QName m_qName;

        /**
         * Neither constructor assigns this, so it stays -1 and rendering never appends an [index]
         * suffix.
         */
        int mContextIndex = -1;
        
        /**
         *    xpath x2r:key/x2r:element/@x2r:field
         * 
         * step0 step1 step2
         * 
         * Child:  [ Child: x2r:key, Child: x2r:element, Attribute: x2r:field ]
         *   step0 + step1  ==> xpath0
         *   xpath0 + step2 ==> xpath1
         * 
         * The context index is ignored.
         */
        private Step(Axis axis, Test test, QName qName, int pContextIndex)
        {
            this( axis, test, qName );
        }
        
        private Step(Axis axis, Test test, QName qName)
        {
            m_axis = axis;
            test_ = test;
            m_qName = qName;
            
        }
        
        /**
         * Names compare through QName.equals, that is by namespace URI and local part with the
         * prefix ignored; axis and test compare by identity.
         */
        public boolean equals(final Object obj) {
            if(obj instanceof Step)
            {
                // Same attribute name (namespace and name)
                final Step other = (Step) obj;
                return m_axis == other.m_axis && 
                       test_ == other.test_  && 
                       m_qName.equals(other.m_qName) && 
                       mContextIndex == other.mContextIndex;
            }
            else
            {
                return false;
            }
        }
        
        public String toString()
        {
            StringBuilder builder = new StringBuilder();
            if(m_axis == Axis.Child)
            {
                builder.append("/");
            }
            else
            {
                builder.append("/@");
            }
            
            builder.append(m_qName.toString());
            return builder.toString();
        }
        
        /**
         * Built from the same text as toString, which agrees with equals since prefixes are left
         * out.
         */
        public int hashCode()
        {
            return 37 * this.toString().hashCode();
        }
    }
    
    /**
     * Copies the list, so later changes to the caller's list cannot reach this path.
     */
    private OdiXPath( List<Step> steps )
    {
        steps_ = new ArrayList<Step>( steps );
    }
    
    /**
     * 
     * @param pAxis
     * @param pTest
     * @param pQName
     * @param pContentIndex ignored by the created step
     */
    public static Step createStep(Axis pAxis, Test pTest, QName pQName, int pContentIndex)
    {
        return new Step( pAxis, pTest, pQName, pContentIndex );
    }
    
    public static Step createStep(Axis pAxis, Test pTest, QName pQName)
    {
        return new Step( pAxis, pTest, pQName );
    }
    
    public static OdiXPath createXPath(OdiXPath pParent, List<Step> pSteps)
    {
        if ( pParent == null )
        {
            return new OdiXPath(pSteps);
        }
        else
        {
            List<Step> steps = new ArrayList<Step>();
            steps.addAll(pParent.steps_);
            steps.addAll(pSteps);
            return new OdiXPath(steps);
            
        }
    }
    
    public static OdiXPath createXPath(OdiXPath pParent, Step pStep)
    {
        if ( pParent == null )
        {
            List<Step> steps = new ArrayList<Step>();
            steps.add(pStep);
            return new OdiXPath(steps);
        }
        else
        {
            List<Step> steps = new ArrayList<Step>();
            steps.addAll(pParent.steps_);
            steps.add(pStep);
            return new OdiXPath(steps);
            
        }
    }
    
    public List<Step> getSteps()
    {
        // Read-only view, so callers cannot alter the steps behind the cached strings.
        return ( steps_ == null ? Collections.unmodifiableList(Collections.<Step> emptyList()) : Collections.unmodifiableList(steps_));
    }
    
    @Override
    public boolean equals( Object another ) {
        if( this == another )
        {
            return true;
        }
        else if ( another instanceof OdiXPath )
        {
            final OdiXPath compXPath = (OdiXPath) another;
        
            // Text comparison makes paths with the same namespace URIs and local parts equal even
            // when they were written with different prefixes.
            return compXPath.toString().equals(this.toString());
        }
        else
        {
            return false;
        }
    }
    
    public int hashCode()
    {
        return 37 * toString().hashCode();
    }
    
    @Override
    public String toString() {
        // Computed once and reused; appends [index] only for a step whose context index is at
        // least 0.
        if ( mXPath == null )
        {
            StringBuilder builder = new StringBuilder();
            for ( Step xpathStep  : steps_ )
            {
              if ( xpathStep.m_axis == Axis.Child )
              {
                  builder.append( "/" );
              }
              else
              {
                  builder.append( "/@" );
              }
              
              builder.append(xpathStep.m_qName.toString());
              
              if ( xpathStep.mContextIndex >= 0 )
              {
                  builder.append( "[" ).append( xpathStep.mContextIndex ).append( "]" );
              }
            }
            
            mXPath = builder.toString();
        }
        
        return mXPath;
    }
    
    public String toAbbrString()
    {
        if ( mAbbrXPath == null)
        {
            StringBuilder builder = new StringBuilder();
            for ( Step xpathStep  : steps_ )
            {
              if ( xpathStep.m_axis == Axis.Child )
              {
                  builder.append( "/" );
              }
              else
              {
                  builder.append( "/@" );
              }
              
              // Prefix and colon are added only when isEmptyOrBlank returns false, so an
              // unprefixed name shows its bare local part.
              builder.append( SnpsStringTools.isEmptyOrBlank( xpathStep.m_qName.getPrefix() ) ?  
                                                    "" : 
                                                    xpathStep.m_qName.getPrefix() + ":" );
              
              builder.append( xpathStep.m_qName.getLocalPart() );
              
              if ( xpathStep.mContextIndex >= 0 )
              {
                  builder.append( "[" ).append( xpathStep.mContextIndex ).append( "]" );
              }
            }
            
            mAbbrXPath = builder.toString();
        }
        
        return mAbbrXPath;
        
    }
    
}
