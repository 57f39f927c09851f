package oracle.odi.query;

/**
 * This class tokenizes block comments in a given input string. In case of a
 * malformed comment such as only a begin comment tag, the rest of the string
 * is considered to belong to that comment.
 */
public class CommentTokenizer
{

  /**
   * The class holds the information of a token such as comment token or 
   * non-comment token.
   */
  static class Token
  {
    private boolean mIsComment;

    private String mText;

    /**
     * Creates an instance of non comment token with the text.
     * 
     * @param text token text.
     */
    public Token(String text)
    {
      // Defaults to a non-comment token.
      this(text, false);
    }

    /**
     * Creates an instance of comment/non comment token based on isComment 
     * value and set the given text.
     *  
     * @param text token text.
     * @param isComment true for comment token otherwise false.
     */
    public Token(String text, boolean isComment)
    {
      mText = text;
      mIsComment = isComment;
    }

    /**
     * 
     * @return true if the token is comment otherwise false.
     */
    public boolean isComment()
    {
      return mIsComment;
    }

    /**
     * Gets the token text.
     * 
     * @return token text.
     */
    public String getText()
    {
      return mText;
    }
  }

  // begin and end comment tags.
  private static final String BEGIN_COMMENT_TAG = "/*";

  private static final String END_COMMENT_TAG = "*/";

  private final static int BEGIN_COMMENT_TAG_LEN = BEGIN_COMMENT_TAG.length();

  private final static int END_COMMENT_TAG_LEN = END_COMMENT_TAG.length();

  // characters right after a begin comment tag that mark an optimizer hint
  private static final String HINT_CHARS = "+!";

  // Input string
  private String mInput;

  // Length of the input
  private int mLen;

  // Mutable index of the input.
  private int mCurIdx;
  
  // index where the current begin comment tag is found
  private int mCurBeginTagIdx = -1;
  
  /**
   * Creates an instance of comment recognizer for the given input string.
   * 
   * @param input input string to be tokenized.
   */
  public CommentTokenizer(String input)
  {
    this.mInput = input;
    // A null input gives length 0, so getNextToken returns null at once; replaceAllComments still
    // needs a non-null input.
    this.mLen = input == null ? 0 : input.length();
    mCurIdx = 0;
  }

  /**
   * Tokenizes the given input and removes all the comments from given input.
   * 
   * @param pInput input string to be tokenized.
   * 
   * @return input string after removing all comments.
   */
  public static String replaceAllComments(String pInput)
  {
    // Capacity is the input length, the largest the result can be.
    StringBuffer sb = new StringBuffer( pInput.length() );
    
    CommentTokenizer recognizer = new CommentTokenizer(pInput);
    Token token;
    while( (token = recognizer.getNextToken()) != null ){
        if( !token.isComment() ){
            sb.append(token.getText());
        }
    }
    
    return sb.toString();
  }

  /**
   * Gets the next token. Returns null when there are no tokens.
   * 
   * @return the next token.
   */
  public Token getNextToken()
  {
    if( mCurIdx >= mLen ){
      return null;
    }
    
    // -1 means no comment is open; otherwise the previous token ended just after a begin tag.
    if( mCurBeginTagIdx == -1 ){
        return getNonCommentToken();
    }
    return getCommentToken();
  }
  
  private boolean isHint(int idx)
  {
    return idx < mLen && HINT_CHARS.contains(String.valueOf(mInput.charAt(idx)));
  }

  /*
   * Finds the next begin comment tag. 
   */
  private int findNextBeginCommentTag()
  {
    return mInput.indexOf(BEGIN_COMMENT_TAG, mCurIdx);
  }

  /*
   * Finds the next end comment tag. 
   */
  private int findNextEndCommentTag()
  {
    return mInput.indexOf(END_COMMENT_TAG, mCurIdx);
  }

  /*
   * Collects the non-comment string within the current position until to the next
   * begin comment tag. If there is no begin comment tag then rest of the input is
   * returned.
   */
  private Token getNonCommentToken()
  {
    String tokenText = null;
    // next tag index
    int tagIdx = findNextBeginCommentTag();
    // no comment tags
    if( tagIdx == -1 ){
      tokenText = mInput.substring(mCurIdx, mLen);
      mCurIdx = mLen;
    }
    else {
      int commentIdx = tagIdx + BEGIN_COMMENT_TAG_LEN;
      // a hint is kept as normal text
      if( isHint(commentIdx) ){
          tokenText = mInput.substring(mCurIdx, commentIdx);
          mCurIdx = commentIdx;
      }     
      else // non-hint comment
      {
          mCurBeginTagIdx = tagIdx;
          tokenText = mInput.substring(mCurIdx, tagIdx);
          // update the current index
          mCurIdx = commentIdx;
      }
    }

    return new Token(tokenText);
  }

  /*
   * Collects the comment string from the current begin comment tag up to and
   * including the next end comment tag. If there is no end comment tag then the
   * rest of the input is returned as a non-comment token.
   */
  private Token getCommentToken()
  {
    String tokenText = null;

    // next tag index
    int tagIdx = findNextEndCommentTag();

    // no comment tags
    if( tagIdx == -1 ){
      // An unterminated comment runs to the end and is returned as non-comment text, so
      // replaceAllComments keeps it.
      tokenText = mInput.substring( mCurBeginTagIdx, mLen);
      mCurIdx = mLen;
    }
    else {
        int endCommentIdx = tagIdx + END_COMMENT_TAG_LEN;
        tokenText = mInput.substring( mCurBeginTagIdx, endCommentIdx);

        // update the current index
        mCurIdx = endCommentIdx;
    }

    // Reset so the next call reads plain text again.
    mCurBeginTagIdx = -1;
    
    return new Token(tokenText, tagIdx != -1);
  }

}
