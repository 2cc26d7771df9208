/*
 * Value holder pairing a message id with its publish status and an optional error text. The
 * no-argument constructor and setters let fields be filled one at a time. equals and hashCode use
 * only messageId and status, so instances that differ only in errorMessage count as equal.
 * compareTo orders on the same two fields and returns 0 exactly when equals would hold, so sorted
 * and hashed collections agree.
 */
package com.backendless.services.messaging;

public class MessageStatus implements Comparable<MessageStatus>
{
  private String messageId;
  private PublishStatusEnum status;
  private String errorMessage;

  public MessageStatus()
  {
  }

  public MessageStatus( String messageId, PublishStatusEnum status )
  {
    this.messageId = messageId;
    this.status = status;
  }

  public String getMessageId()
  {
    return messageId;
  }

  public void setMessageId( String messageId )
  {
    this.messageId = messageId;
  }

  public PublishStatusEnum getStatus()
  {
    return status;
  }

  public void setStatus( PublishStatusEnum status )
  {
    this.status = status;
  }

  public String getErrorMessage()
  {
    return errorMessage;
  }

  public void setErrorMessage( String errorMessage )
  {
    this.errorMessage = errorMessage;
  }

  @Override
  public boolean equals( Object o )
  {
    if( this == o )
      return true;
    if( o == null || getClass() != o.getClass() )
      return false;

    MessageStatus that = (MessageStatus) o;

    // Null-aware id match: two null ids are equal, while a null id and a non-null id are not.
    if( messageId != null ? !messageId.equals( that.messageId ) : that.messageId != null )
      return false;
    // Status is compared with ==, so both sides must hold the same status instance to match.
    return status == that.status;

  }

  @Override
  public int hashCode()
  {
    int result = messageId != null ? messageId.hashCode() : 0;
    // Combines the two fields with multiplier 31, and a null field contributes 0; with both fields
    // null the hash is 0.
    result = 31 * result + (status != null ? status.hashCode() : 0);
    return result;
  }

  @Override
  public String toString()
  {
    return "MessageStatus{" + "messageId='" + messageId + '\'' + ", status=" + status + '}';
  }

  /**
   * Orders by status first, then by messageId. A null field sorts before a non-null one, on either
   * side.
   */
  @Override
  public int compareTo( MessageStatus o )
  {
    if( this == o )
      return 0;
    int result;
    if( status == null )
    {
      if( o.getStatus() == null )
        result = 0;
      else
        result = -1;
    }
    else
    {
      result = o.getStatus() == null ? 1 : status.compareTo( o.getStatus() );
    }

    // messageId is consulted only when the statuses tie, so it acts purely as a tie-breaker.
    if( result == 0 )
    {
      if( messageId == null )
      {
        if( o.getMessageId() == null )
          result = 0;
        else
          result = -1;
      }
      else
        result = o.getMessageId() == null ? 1 : messageId.compareTo( o.getMessageId() );
    }
    return result;
  }
}
