/*
 * Serializable data holder for one chat message: its type, sender, receiver, send time and
 * content, all kept as strings. The type field is meant to be compared against the string
 * constants declared here, as the servlet below does with SEND_ALL_MESSAGE to choose between
 * broadcast and direct delivery.
 */
package chat.org.javaChat;

import java.io.Serializable;

public class Message implements Serializable {
	/**
	 * A fixed serialVersionUID keeps instances serialized by one build readable by another as long
	 * as the field list stays compatible.
	 */
	private static final long serialVersionUID = 1632749104903396187L;
  /** 登入 */
  public static final String LOGIN = "login";
  /** 发送 */
  public static final String SEND = "sned";
  /*发送给所以人信息*/
  public static final String SEND_ALL_MESSAGE="sendAll";
  /*注销*/
  public static final String LOGIN_OUT="loginout";
  /** 消息类型    */
  private String type;
  /** 发送人       */
  private String sendName;
  /** 接收人       */
  private String receiverName;
  /** 发送时间   */
  private String sendTime;
  /** 消息内容   */
  private String content;

  
  /**
   * Leaves every field null, so callers fill it through the setters.
   */
  public Message() {
		super();
	}

/**
 * All five parameters are Strings, so swapping the order (type, sender, receiver, time, content)
 * is not caught by the compiler.
 */
public Message(String type,String sendName,String receiverName, String sendTime, String content) {
    super();
    this.type = type;
    this.sendName = sendName;
    this.receiverName = receiverName;
    this.sendTime = sendTime;
    this.content = content;
  }

  public String getContent() {
    return content;
  }

  public String getReceiverName() {
    return receiverName;
  }

  public String getSendName() {
    return sendName;
  }

  public String getSendTime() {
    return sendTime;
  }

  public String getType() {
    return type;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public void setReceiverName(String receiverName) {
    this.receiverName = receiverName;
  }

  public void setSendName(String sendName) {
    this.sendName = sendName;
  }

  public void setSendTime(String sendTime) {
    this.sendTime = sendTime;
  }

  public void setType(String type) {
    this.type = type;
  }

	/**
	 * Lists every field in declaration order, and a null field prints as "null".
	 */
	public String toString() {
	    return "Message ["
	             + "type=" + type
	             + ", sendName=" + sendName
	             + ", receiverName=" + receiverName
	             + ", sendTime="+ sendTime
	             + ", content=" + content
	             + "]";
	  }
}
