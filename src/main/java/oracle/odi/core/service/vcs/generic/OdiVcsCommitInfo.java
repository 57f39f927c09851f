/*
 * Mutable holder for one outgoing commit's author, date, message and integer type, filled through
 * setters after the no-argument constructor.
 */
package oracle.odi.core.service.vcs.generic;

import java.util.Date;

/**
 * VCS (outgoing) commit information.
 * <p>
 * Provide author and message details of a commit.
 */
public class OdiVcsCommitInfo {

  private String author;
  /**
   * -1 marks a type that was never set.
   */
  private int type = -1;
  private Date date;
  private String fullMessage;
  
  public OdiVcsCommitInfo() {
    super();
  }
  
  public void setAuthor(String pAuthor) {
    this.author = pAuthor;
  }

  public void setType(int pType) {
    this.type = pType;
  }

  public void setDate(Date pDate) {
    this.date = pDate;
  }

  public void setFullMessage(String pFullMessage) {
    this.fullMessage = pFullMessage;
  }
  
  public String getAuthor() {
    return this.author;
  }

  public String getFullMessage() {
    return this.fullMessage;
  }  
  
  public Date getDate() {
    return this.date;
  }
  
  public int getType() {
    return type;
  }
  
  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("ODI Commit Info: by Author: '" + author + "' at: " + date);
    // The message line is added only when a message exists; a null author or date prints as the
    // text null.
    if (fullMessage != null) {
      sb.append("\nMessage: " + fullMessage);
    }
    return sb.toString();
  }

}
