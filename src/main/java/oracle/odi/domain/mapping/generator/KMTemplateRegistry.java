package oracle.odi.domain.mapping.generator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.odi.adapter.GlobalObjectHelper;
import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.project.ITemplate;
import oracle.odi.domain.adapter.topology.ILanguage;
import oracle.odi.domain.mapping.MappingUtils;
import oracle.odi.domain.project.OdiKMTemplate;
import oracle.odi.domain.project.finder.IOdiKMTemplateFinder;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.topology.finder.IOdiTechnologyFinder;
import oracle.odi.scripting.ETLHelper;
import oracle.odi.scripting.odibuilder.JOdiBuilder;

/**
 * <p>Cache the Knowledge Module templates in memory for fast access.</p>
 */
public class KMTemplateRegistry {
	
	private IOdiEntityManager mEntityManager = null;
	
	public static final String GENERIC = "GENERIC";
	
	public static final String GENERIC_NLS = MappingUtils.getTranslatedString("KMTemplateRegistry.GENERIC_LANGUAGE_OR_TECHNO");
	
	public static final String LANGUAGE_NONE = "NONE";
	
	public static final String LANGUAGE_SQL = "SQL";

	// template cache, per Base Language Name
	private Map<String,Map<String, ITemplate>> mTemplateMaps = new LinkedHashMap<String,Map<String, ITemplate>>();

	private IOdiKMTemplateFinder mTemplateFinder = null;
	
	private KMTemplateRegistry(IOdiEntityManager em) {
		mEntityManager = em;
	}

	/**
	 * <p>Obtain a new instance of KMTemplateRegistry.</p>
	 * 
	 * @param em  Entity manager used to look up the templates
	 * @return new instance of KMTemplateRegistry
	 * @throws AdapterException
	 */
	public static KMTemplateRegistry getInstance(IOdiEntityManager em) throws AdapterException {
		// Each call builds a separate registry with an empty cache; nothing is shared between
		// instances.
		return new KMTemplateRegistry(em);
	}
	
	// Build the cache key from technology name and template name
	private String getCacheKey(String technoName, String templateName) {
		// A null technology maps to GENERIC, so "GENERIC_X" is the key for both generic and
		// technology-less templates. An empty string is not mapped here and gives "_X".
		if (technoName == null) {
			technoName = GENERIC;
		}
		return technoName + "_" + templateName;
	}
	
	// Build the cache key using the information in the template itself
	private String getCacheKey(ITemplate template) {
		String technoName = template.getTechnologyName();
		// Unlike the two-argument form, an empty technology name is also treated as GENERIC, so a
		// template stored with "" is looked up under "GENERIC_name".
		if (technoName == null || technoName.length() == 0) {
			technoName = GENERIC;
		}
		return getCacheKey(technoName, template.getName());
	}

	// Obtain the template map corresponding to the base language name. If there is no such
	// map, create a new one.
	private Map<String,ITemplate> getTemplateCache(String baseLanguageName) {
		// Null or empty language names share the NONE bucket, so templates without a language all
		// land in one map.
		if (baseLanguageName == null || baseLanguageName.length() == 0) {
			baseLanguageName = LANGUAGE_NONE;
		}
		Map<String,ITemplate> result = mTemplateMaps.get(baseLanguageName);
		if (result == null) {
			result = new LinkedHashMap<String,ITemplate>();
			mTemplateMaps.put(baseLanguageName, result);
		}
		return result;
	}
	
	/**
	 * Add a template to the cache.
	 */
	public void addTemplateToCache(ITemplate template) {
		String baseLangName = template.getBaseLanguageName();
		if (baseLangName == null || baseLangName.length() == 0) {
			// A template with no base language is filed under the NONE language bucket, the same
			// bucket that the language-specific load uses.
			baseLangName = LANGUAGE_NONE;
		}
		Map<String,ITemplate> templateMap = getTemplateCache(baseLangName);
		addTemplateToCache(templateMap, template);
	}
	
	/**
	 * Add a template to the cache.
	 */
	private void addTemplateToCache(Map<String,ITemplate> templateCache, ITemplate template) {
		templateCache.put(getCacheKey(template), template);
	}
	
	/**
	 * Return all Knowledge Module templates from the cache.
	 * 
	 * @return
	 */
	public List<ITemplate> getAllTemplates() {
		// Forcing load to ensure the seed (non language dependent) KMTemplates are loaded
		loadAllTemplatesIntoCache(false);
		List<ITemplate> result = new ArrayList<ITemplate>();
		for (Map<String,ITemplate> cache : mTemplateMaps.values()) {
			result.addAll(cache.values());
		}
		return result;
	}

	/**
	 * Return a map of all known Knowledge Module templates, organized by the base (displayable) language of the template.
	 * The list of templates associated with each Base Language is in alphabetical order.
	 */
	public Map<String,List<ITemplate>> getTemplateMap() {
		Map<String,List<ITemplate>> result = new LinkedHashMap<String,List<ITemplate>>();
		IOdiTechnologyFinder technoFinder = (IOdiTechnologyFinder) this.mEntityManager.getFinder(OdiTechnology.class);
		for (ITemplate template : getAllTemplates()) {
			String baseLanguageName = getDisplayableBaseLanguageName(template, technoFinder);
			// Grouping uses the displayable name, for example "oracle" becomes "ORACLE" and NONE
			// becomes the translated generic label, so the keys differ from the cache bucket
			// names.
			if (baseLanguageName == null) {
				baseLanguageName = GENERIC;
			}
			List<ITemplate> templateList = result.get(baseLanguageName);
			if (templateList == null) {
				templateList = new ArrayList<ITemplate>();
				result.put(baseLanguageName, templateList);
			}
			templateList.add(template);
		}

		// Sort each List in the map by alphabetical order of template name.
		for (List<ITemplate> templateList : result.values()) {
			Collections.sort(templateList, new Comparator<ITemplate>() {
				public int compare(ITemplate o1, ITemplate o2) {
					// Sorting is by name only and is case sensitive, so uppercase names sort
					// before lowercase ones. A null template name would throw here.
					return o1.getName().compareTo(o2.getName());
				}
			});
		}
		return result;
	}
	
	/**
	 * Obtain the finder for Knowledge Module templates.
	 *  
	 * @return
	 */
	public IOdiKMTemplateFinder getTemplateFinder() {
		if (mTemplateFinder == null) {
			mTemplateFinder = (IOdiKMTemplateFinder) mEntityManager.getFinder(OdiKMTemplate.class);
		}
		return mTemplateFinder;
	}

	/**
	 * Obtain a template from the registry.
	 * 
	 * @param baseLanguageName
	 * @param technoName
	 * @param templateName
	 * @param getGenericTemplate  Generic technology will be used if true
	 * @return  matching template, or null if there is none
	 */
	public ITemplate getTemplate(String baseLanguageName, String technoName, String templateName, boolean getGenericTemplate) {
		// Asking for the generic template, or giving no technology, switches to GENERIC. A missing
		// or NONE language then defaults to SQL, because generic templates are looked up under the
		// SQL bucket.
		if (getGenericTemplate || (technoName == null || technoName.length() == 0)) {
			technoName = GENERIC;
			if (baseLanguageName == null || baseLanguageName.length() == 0 || baseLanguageName.equals(LANGUAGE_NONE)) {
				baseLanguageName = LANGUAGE_SQL;
			}
		}
		// If the template has not been loaded in cache already, load it now
		Map<String,ITemplate> templateCache = getTemplateCache(baseLanguageName);
		// A language bucket is loaded only while it is empty. Once filled, templates added to the
		// repository later are not seen through this path.
		if (templateCache.size() == 0) {
			loadTemplatesIntoCache(baseLanguageName);
		}
		String key = getCacheKey(technoName, templateName);
		ITemplate result = templateCache.get(key);
		// The repository fallback runs only in generic mode, so a missing technology-specific
		// template returns null instead of a generic substitute.
		if (result == null && getGenericTemplate) {
			result = findMatchingTemplate(templateName, baseLanguageName, technoName);
		}
		// SQL_FILE retries once with SQL and the same flags. The recursion ends because SQL never
		// matches this test again.
		if (result == null && "SQL_FILE".equals(baseLanguageName)) {
			// If no template was found for SQL_FILE, try it again with SQL
			result = getTemplate("SQL", technoName, templateName, getGenericTemplate);
		}
		return result; 
    }

    /**
     * <p>Obtain a template from the registry by just using the template name.</p>
	 */
	public ITemplate getTemplateBySimpleName(String templateName) {
		// The findMatchingTemplate method below will only use the template name if
		// languageName and technoName are null, so pass them as null.
		return findMatchingTemplate(templateName, null, null);
	}
	
	// Retrieve a template from the persistence layer with a fallback mechanism based
	// on the language and/or techno. 
	private ITemplate findMatchingTemplate(String templateName, // KM Name
											String languageName, // base Language name
											String technoName) // technology Name
	{
		ITemplate result = null;
		@SuppressWarnings("unchecked")
		Collection<OdiKMTemplate> templates = getTemplateFinder().findByName(templateName);
		// With exactly one name match it is returned whatever its language or technology. With no
		// match the loop below never runs and null is returned.
		if (templates.size() == 1) {
			// If only 1 matching template by name, return it. 
			result = templates.iterator().next();
		} else {
			// More than one template matching by name. Use the language and
			// techno to choose the best match. The following matching
			// heuristic is used:
			//  - If the template is tied to the given language name, use it (+2)
			//  - If the template is tied to the given techno name, use it  (+2)
			//  - If the template is tied to the GENERIC techno, use it     (+1)
			int currentMatchScore = 0;
			// Starting at -1 means the first candidate always wins, even with score 0. Ties keep
			// the earlier template, so iteration order decides. For example, a language match plus
			// a generic template scores 2+1=3 and beats a technology-only match at 2.
			int resultMatchScore = -1;
			for (OdiKMTemplate template : templates) {
				currentMatchScore = 0;
				String templateLangName = template.getBaseLanguageName();
				String templateTechno = template.getTechnologyName();
				if (languageName != null && languageName.equals(templateLangName)) {
					currentMatchScore += 2;
				}
				if (technoName != null && technoName.equals(templateTechno)) {
					currentMatchScore += 2;
				}
				// The generic bonus applies only when the technology did not already match, so a
				// template cannot score both +2 and +1 for technology.
				if ((technoName == null || !technoName.equals(templateTechno))
						&& template.isGeneric()) {
					currentMatchScore++;
				}
				if (currentMatchScore > resultMatchScore) {
					result = template;
					resultMatchScore = currentMatchScore;
				}
			}
		}  // end if multiple templates matching name
		if (result != null) {
			// The whole language bucket of the match is loaded, and the NONE bucket too, so later
			// cache lookups can find it.
			loadTemplatesIntoCache(result.getBaseLanguageName());
		}
		return result;
	}

	/**
	 * Obtain a template for the GENERIC technology from the registry.
	 * 
	 * @param baseLanguageName
	 * @param templateName
	 * @return  matching template, or null if there is none
	 */
	public ITemplate getGenericTemplate(String baseLanguageName, String templateName) {
		Map<String,ITemplate> templateCache = getTemplateCache(baseLanguageName);
		String key = getCacheKey(GENERIC, templateName);
		return templateCache.get(key);
	}
	
	/**
	 * Load, build and register all the Knowledge Module templates.
	 * 
	 * @param helper Current instance of ETL Helper
	 * @throws AdapterException
	 */
	public void loadKMTemplates(ETLHelper helper) throws AdapterException {
		JOdiBuilder builder = new JOdiBuilder(helper);
		loadKMTemplates(builder);
	}

	/**
	 * Load, build and register all the Knowledge Module templates.
	 * 
	 * @param b	Current instance of JOdiBuilder
	 */
	public void loadKMTemplates(JOdiBuilder b) {

		final KMTemplateRegistry templateRegistry = this;
		final JOdiBuilder theOdiBuilder = b;

		// Cache loading runs in its own transaction, before the XML definitions are processed, so
		// the parser can resolve seeded templates already in the repository.
		b.transaction();

		b
				.doInTransaction(new ITransactionCallback() {
					public Object doInTransaction(ITransactionStatus pStatus) {

						// set up templateRegistry.
						theOdiBuilder.getParser()
								.setCurrentKMTemplateRegistry(templateRegistry);

						// Forcing load to ensure the seeded KMTemplates are loaded into memory
						templateRegistry.loadAllTemplatesIntoCache(true);

						return null;
					}
				});

		// The XML resources are processed in this order inside one design block. Later files may
		// refer to templates registered by earlier ones.
		b.design();

		// Load the templates from the resource file. 
		b.type("xmlfile", new Object[][] {
				b.p("resourceName", "oracle/odi/domain/mapping/generator/resource/GenericTemplate.xml"),
		});
		b.end("xmlfile");

		b.type("xmlfile", new Object[][] {
				b.p("resourceName", "oracle/odi/domain/mapping/generator/resource/OracleTemplate.xml"),
		});
		b.end("xmlfile");

		b.type("xmlfile", new Object[][] {
				b.p("resourceName", "oracle/odi/domain/mapping/generator/resource/FileTemplate.xml"),
		});
		b.end("xmlfile");

		b.type("xmlfile", new Object[][] {
				b.p("resourceName", "oracle/odi/domain/mapping/generator/resource/MySQLTemplate.xml"),
		});
		b.end("xmlfile");

		b.type("xmlfile", new Object[][] {
				b.p("resourceName", "oracle/odi/domain/mapping/generator/resource/PigLatinTemplate.xml"),
		});
		b.end("xmlfile");

		b.type("xmlfile", new Object[][] {
				b.p("resourceName", "oracle/odi/domain/mapping/generator/resource/SparkTemplate.xml"),
		});
		b.end("xmlfile");

		b.type("xmlfile", new Object[][] {
				b.p("resourceName", "oracle/odi/domain/mapping/generator/resource/SparkSubmitTemplate.xml"),
		});
		b.end("xmlfile");

		b.type("xmlfile", new Object[][] {
				b.p("resourceName", "oracle/odi/domain/mapping/generator/resource/SparkRestSubmitTemplate.xml"),
		});
		b.end("xmlfile");

		b.type("xmlfile", new Object[][] {
				b.p("resourceName", "oracle/odi/domain/mapping/generator/resource/SparkDataFrameTemplate.xml"),
		});
		b.end("xmlfile");

		b.type("xmlfile", new Object[][] {
				b.p("resourceName", "oracle/odi/domain/mapping/generator/resource/HiveTemplate.xml"),
		});
		b.end("xmlfile");

		b.end("design");

		b.endTransaction();
		
		// The seeded templates are refreshed in a separate transaction, after the XML load is
		// committed.
		b.transaction();

		GlobalObjectHelper.refreshSeededKMTemplates(b);

		b.endTransaction();
	}

	/**
	 * Returns the language or technology associated with a knowledge module template
	 * in displayable format (translated to Locale, 'NONE'=translated "any language").
	 * 
	 * @param template
	 * @return
	 */
	public static String getDisplayableBaseLanguageName(ITemplate template, IOdiTechnologyFinder technoFinder) {
		String result = template.getBaseLanguageName();
		// When a template has a language, the technology is never consulted. NONE becomes the
		// translated generic label, and anything else is upper-cased.
		if (result != null) {
			if (LANGUAGE_NONE.equals(result)) {
				return GENERIC_NLS;
			} else {
				return result.toUpperCase();
			}
		}
		String technoCode = template.getTechnologyName();
		// GENERIC defaults to SQL, but the technology lookup below can still replace it if the
		// technology has a default language.
		if (GENERIC.equals(technoCode)) {
			result = LANGUAGE_SQL;
		}
		if (technoCode != null) {
			OdiTechnology techno = technoFinder.findByCode(technoCode);
			if (techno != null) {
				ILanguage technoDefaultLang  = techno.getDefaultLanguageImpl();
				if (technoDefaultLang != null) { 
					// A technology's default language overrides the GENERIC default. If the
					// technology is unknown, the result stays null, or SQL for GENERIC.
					result = technoDefaultLang.getName().toUpperCase();
				}
			}
		}
		return result;
	}

	/**
	 * Fetch all templates from the repository and register them.
	 */
	@SuppressWarnings("unchecked")
	public void loadAllTemplatesIntoCache(boolean seededOnly) {
		// The repository is read each time; seededOnly skips templates that are not seeded.
		IOdiKMTemplateFinder templateFinder = (IOdiKMTemplateFinder) this.mEntityManager.getFinder(OdiKMTemplate.class);
		Collection<OdiKMTemplate> templates = templateFinder.findAll();
		for (OdiKMTemplate template : templates) {
			if (seededOnly && !template.isSeeded()) {
				continue;
			}
			this.addTemplateToCache(template);
		}
	}
	
	@SuppressWarnings("unchecked")
	public void loadTemplatesIntoCache(String baseLanguageName) {
		IOdiKMTemplateFinder templateFinder = (IOdiKMTemplateFinder) this.mEntityManager.getFinder(OdiKMTemplate.class);
		// Null, empty or NONE only loads the language-independent bucket below.
		if (baseLanguageName != null && baseLanguageName.length() != 0 && !LANGUAGE_NONE.equals(baseLanguageName)) {
			Collection<OdiKMTemplate> templates = templateFinder.findByLanguage(baseLanguageName);
			Map<String,ITemplate> templateCache = getTemplateCache(baseLanguageName); 
			for (OdiKMTemplate template : templates) {
				addTemplateToCache(templateCache, template);
			}
		}
		// Always load the non-language specific templates as well
		Map<String,ITemplate> noneCache = getTemplateCache(LANGUAGE_NONE); 
		// The NONE bucket is filled once per registry instance; later calls leave it unchanged.
		if (noneCache.size() == 0) {
			Collection<OdiKMTemplate> noneTemplates = templateFinder.findByLanguage(null);
			Map<String,ITemplate> noneTemplateCache = getTemplateCache(LANGUAGE_NONE); 
			for (OdiKMTemplate template : noneTemplates) {
				addTemplateToCache(noneTemplateCache, template);
			}
		}
 	}
}
