/*
 * Holds each logged-in user's response open as an asynchronous stream and pushes messages to those
 * streams as UTF-8 lines. Login and logout are each broadcast to everyone still registered, so a
 * new user sees their own login and a leaving user misses their logout.
 */
package chat;

import chat.org.javaChat.Message;

import java.io.IOException;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.AsyncContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ChatServlet extends HttpServlet {
	private static final long serialVersionUID = 4096284365127931734L;
	/** 在线用户和他们保持打开的响应 */
	private static final Map<String, AsyncContext> users = new ConcurrentHashMap<String, AsyncContext>();

	@Override
	protected void service(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		request.setCharacterEncoding("utf-8");
		response.setCharacterEncoding("utf-8");
		String type = request.getParameter("type");
		String userName = request.getParameter("userName");
		if (Message.LOGIN.equals(type)) {
			// 登入: 响应不结束，用来接收消息
			AsyncContext context = request.startAsync();
			// A timeout of zero means the stream never times out, so it stays open until logout or
			// a failed write.
			context.setTimeout(0);
			// A repeated name replaces the earlier context in the map.
			users.put(userName, context);
		} else if (Message.LOGIN_OUT.equals(type)) {
			// 注销: 结束该用户的响应
			AsyncContext context = users.remove(userName);
			if (context != null) {
				context.complete();
			}
		} else {
			// Requests of any other type neither change the users nor broadcast.
			return;
		}
		// 通知所有在线用户
		send(Message.SEND_ALL_MESSAGE, new Message(type, userName, null, new Date().toLocaleString(), null));
	}

	public static void send(String type, Message message) {
		if (Message.SEND_ALL_MESSAGE.equals(type)) {
			for (AsyncContext context : users.values()) {
				write(context, message);
			}
		} else if (Message.SEND.equals(type) && message.getReceiverName() != null) {
			// An unknown receiver yields null, which write ignores.
			write(users.get(message.getReceiverName()), message);
		}
	}

	private static void write(AsyncContext context, Message message) {
		if (context == null) {
			return;
		}
		// Locking the context stops concurrent senders from interleaving bytes within one stream.
		synchronized (context) {
			try {
				context.getResponse().getOutputStream().write((message + "\n").getBytes("utf-8"));
				context.getResponse().flushBuffer();
			} catch (IOException e) {
				// 连接已断开
				users.values().remove(context);
				context.complete();
			}
		}
	}
}
