package com.ibm.uk.greenock.asset;

/**
 * Define general purpose constants
 *
 */

public final  class Constants
{
  
    /**
     * The subscript within page scope at which we store the page focus field.
     */
    
    public static final String PAGEFOCUS = "focus";
    
    /**
     * The subscript within page scope at which we store a list of serial 
     * numbers for which the user is authenticated
     */

    public static final String ASSETAUTHENTICATIONKEY = "assetauthenticationkey";

    /**
     * The subscript within page scope at which we store a list of 
     * userkeys for which the user is authenticated
     */

    public static final String USERAUTHENTICATIONKEY = "userauthenticationkey";

    /**
     * The subscript within session scope at which we store the number of
     * retries allowed
     */

	public static final String RETRIES = "retries";
	  	  
    /**
     * The subscript within page scope at which we store the user key (session 
     * and/or request scope TBS)
     */

	public static final String USERKEY = "userKey";

    /**
     * The subscript within page scope at which we store the group key 
     * (session and/or request scope TBS)
     */

	public static final String GROUPKEY = "groupKey";	
	
    /**
     * The subscript within page scope at which we store the custom query key (session 
     * and/or request scope TBS)
     */

	public static final String CUSTOMQUERYKEY = "customQueryKey";	

    /**
     * The subscript within page scope at which we store the custom query SQL data (session 
     * and/or request scope TBS)
     */

    public static final String CUSTOMQUERYSQL = "customQuerySQL";
	
    /**
     * The subscript within page scope at which we store the custom query name (session 
     * and/or request scope TBS)
     */

    public static final String CUSTOMQUERYNAME = "customQueryName";
    
    /**
     * The subscript within page scope at which we store an integer vector (session 
     * and/or request scope TBS)
     */

    public static final String INTEGERARRAY = "array";
    
    /**
     * The subscript within page scope at which we store the userid (session 
     * and/or request scope) TBS)
     */

	public static final String USERID = "userid";
	
    /**
     * The subscript within page scope at which we store the ActionForm for logon
     */
    
    public static final String LOGON_FORM = "lform";
    
    /**
     * The subscript within page scope at which we store the ActionForm for passing
     * user details
     */
    
    public static final String USER_FORM = "uform";

    /**
     * The subscript within page scope at which we store the ActionForm for passing
     * asset details
     */
    
    public static final String ASSET_FORM = "aform";

    /**
     * The subscript within page scope at which we store the users authority
     */
    
    public static final String AUTHORITY = "authority";
    
    /**
     * The subscript within session scope at which we store the main results table e.g.
     * asset detail can have associated hardware etc.
     */
    
    public static final String MAINRESULTTABLE = "mainresulttable";

    /**
     * The subscript within session scope at which we store the results table 
     */
    
    public static final String RESULTTABLE = "resulttable";

    /**
     * The subscript within session scope at which we store the results table for drill down
     */
    
    public static final String RESULTTABLE2 = "resulttable2";
    
    /**
     * The subscript within session scope at which we store the results table for users drill down
     */
    
    public static final String RESULTTABLE3 = "resulttable3";        
    
    /**
     * The subscript within session scope at which we store the results table for drop down list
     */
    
    public static final String RESULTTABLE4 = "resulttable4";
	    
    /**
     * The subscript within page scope at which we store list of whatever is being queried for
     */
    
    public static final String LIST = "list";
    
    /**
     * The subscript within page scope at which we store list of users for the group being viewed
     */
    
    public static final String USERLIST = "ulist";
    
    /**
     * The subscript within page scope at which we store list of assets for the group being viewed
     */
    
    public static final String ASSETLIST = "alist";
    
    /**
     * The subscript within session scope at which we store the listquery for a list of whatever
     * was being queried for
     */
    
    public static final String LISTQUERY = "listquery";

    /**
     * The subscript within session scope AND page scope at which we store the Query used to get a result set 
     */

    public static final String QUERY = "query";

    /** Preferred file name prefix for eg2 files */
    
    public final static String EG2FILE_PREFIX = "upload";

    /** Preferred file name suffix for eg2 files */
    
    public final static String EG2FILE_SUFFIX = ".eg2";

    /** Preferred file name suffix for xml files */
    
    public final static String XMLFILE_SUFFIX = ".xml";

    /** Preferred filename for the process engine log file */
    
    public final static String APPLOG_FILE = "upload-app.gel";
    
    /** Preferred filename for the system engine log file */
    
    public final static String SYSLOG_FILE = "upload-sys.gel";

    /** File name for xsl stylesheet used to transform xml to text */
    
    public final static String XML_TO_TEXT_XSL = "xml-to-txt.xsl";
    
    /** File name for xsl stylesheet used to transform xml to html snippet */
    
    public final static String XML_TO_HTML_XSL = "xml-to-html-section.xsl";
    
    /** File name for xsl stylesheet used to transform xml to html */
    
    public final static String XML_TO_HTML = "egather2.xsl";
    
    /** Hardware Record Key to be processed */
    
    public final static String HWKEYTOPROCESS = "hwKeyToProcess";
    
    /** User Record Key to be processed */
    
    public final static String USERKEYTOPROCESS = "userKeyToProcess";
    
    /** Action */
        
    public static final String ACTION = "action";
    
    /** List of Reports relevant to users authority */
    
    public static final String REPORTLIST = "reportlist";
    
    /** Menu List*/
    
    public static final String MENULIST = "menulist";
    
    /** Tasks List */
    
    public static final String TASKSLIST = "taskslist";

    /** Selected Task */
    
    public static final String TASKSELECTED = "taskselected";
    
    /** Form */
    
    public static final String FORM = "form";
    
    /** Query Builder */
    
    public static final String QUERYBUILDER = "querybuilder";
    
    /** Query Links */
    
    public static final String QUERYLINKS = "querylinks";
    
    /** Query Help */
    
    public static final String QUERYHELP = "queryhelp";
    
    /** Homepage Links */
    
    public static final String HOMEPAGE = "homepage";

    /** Rows per page */
    
    public static final String PAGEROWS = "pagerows";
    
    /** Password Expired */
    
    public static final String PASSWORDEXPIRED = "passwordexpired";
    
    /** UTF-8 */
    
    public static final String UTF8 = "UTF-8";
    
    /** Errors */
    
    public static final String ERRORS = "errors";
    
    /** Messages */
    
    public static final String MESSAGES = "messages";
    
    /** UserBean */
    
    public static final String USERBEAN = "userBean";
    
    /** USERQUERIES */
    
    public static final String USERQUERIES = "userQueries";

    /** USERGROUPS */
    
    public static final String USERGROUPS = "userGroups";
    
    /** QUERIES */
    
    public static final String QUERIES = "queries";
    
    /** CUSTOMQUERIES */
    
    public static final String CUSTOMQUERIES = "customQueries";

    /** MAILTEMPLATES */
    
    public static final String MAILTEMPLATES = "mailTemplates";

    /** IMPORTTEMPLATES */
    
    public static final String IMPORTTEMPLATES = "importTemplates";
    
    /** logReports */
    
    public static final String LOGREPORTS = "logReports";
    
    /** MenuRevision */
    
    public static final String MENUREVISION = "menuRevision";
    	
	/** PKGNAME */
	
	public static final String PACKAGENAME = "pkgname";
	
	/** SWLLICENCETYPE */
	
	public static final String SWLLICENCETYPE = "swllicencetype";
		
	/** SWLLIST1 */
	
	public static final String SWLLIST1 = "swllist1";
	
	/** SWLLIST2 */
	
	public static final String SWLLIST2 = "swllist2";
	
	/** dbready */
	
	public static final String DBREADY = "dbready";
	
    /** 
     * The subscript within page scope at which we store the url from which we came
     */

	public static final String PREVIOUSURL = "previousUrl";

} // Constants
