/*
 * Holds a Git tag's parameters as one ParamMap, mapped by JAXB field access to an OdiGitTagInfo
 * root element with a ParamMap child.
 */
package oracle.odi.core.service.vcs.git.config;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import oracle.odi.core.service.vcs.generic.config.ParamMap;

/**
 * OdiGitTagInfo is used to store the parameters of a Git tag.
 */
@XmlRootElement(name = "OdiGitTagInfo")
@XmlAccessorType(XmlAccessType.FIELD)
public class OdiGitTagInfo
{
    @XmlElement(name = "ParamMap")
    private ParamMap paramMap;
    
    /**
     * No-argument constructor for JAXB; the map stays null until it is set.
     */
    public OdiGitTagInfo()
    {
        super();
    }
    
    public OdiGitTagInfo(ParamMap paramMap)
    {
        super();
        this.paramMap = paramMap;
    }
    
    /**
     * Returns the stored map itself, which may be null.
     */
    public ParamMap getParameters()
    {
        return paramMap;
    }

    public void setParameters(ParamMap parameters)
    {
        this.paramMap = parameters;
    }
}
