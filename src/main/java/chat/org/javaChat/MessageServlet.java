/*
 * Handles each chat request by overriding service, so any HTTP method lands here. It reads the
 * content, type and two user-name parameters and stamps the current time from the default-locale
 * date string. The result is wrapped in a Message and passed to ChatServlet.send, tagged for
 * broadcast or for the single receiver depending on the type, and each send is logged.
 */
package chat.org.javaChat;

import chat.ChatServlet;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MessageServlet extends HttpServlet {
	private static final long serialVersionUID = -5662843742773158521L;
	private SimpleDateFormat sdf=new SimpleDateFormat("HH:mm:ss");

	@Override
	protected void service(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		// Encodings are set before the first getParameter call, because parameters are decoded on
		// first access and a later call would not re-decode them.
		request.setCharacterEncoding("utf-8");
		response.setCharacterEncoding("utf-8");
		// 获取聊天内容
		String content = request.getParameter("content");
		String type = request.getParameter("type");
		String sendUserName = request.getParameter("sendUserName");
		String receiveUserName = request.getParameter("receiveUserName");
		// The text of toLocaleString depends on the JVM's default locale, and this string becomes
		// the message's sendTime.
		String dateStr = new Date().toLocaleString();

		/**
		 * 判断系统时间是上午还是下午 使用24小时制，需要知道时间是上午或者晚上 GregorianCalendar()创建当前的日期对象
		 * get(Calendar.AM_PM) 获取上午或下午
		 * 如果获取的是AM（上午）在Calendar中以0表示，如果是下午那么表示是PM以1代表 我们这里的是中文版所以特别设置的
		 */
		GregorianCalendar curDate = new GregorianCalendar();
		String AMOrPM = curDate.get(Calendar.AM_PM) == Calendar.AM ? "上午"
				: "下午";
		// 获取当前系统的时间
		String[] dateArray = (new Date()).toLocaleString().replace("-", "/")
				.split(" ");
		// Joins the date part, the AM/PM label and the time part; dateArray[1] needs the locale
		// string to contain a space, otherwise the indexing throws.
		String timer = dateArray[0] + " " + AMOrPM + dateArray[1];
		// Any absent request parameter arrives as null and is stored as null in the Message.
		Message message = new Message(type, sendUserName ,receiveUserName,dateStr, content);
		// Calling equals on the constant means a missing type parameter gives false instead of
		// throwing, and the request falls to the direct-send branch.
		if(Message.SEND_ALL_MESSAGE.equals(type)){
			this.log(sendUserName + " send message: " +  receiveUserName + " to everyone");
			ChatServlet.send(Message.SEND_ALL_MESSAGE, message);
		}else{
			// Every other type, including login or logout values, is forwarded with the SEND tag,
			// while the Message keeps its original type field.
			ChatServlet.send(Message.SEND, message);
			this.log(sendUserName + " send message: " + message + " to " +  receiveUserName);
		}
		
	}
}
