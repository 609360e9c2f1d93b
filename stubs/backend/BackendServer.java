// Stand-in for the event platform's backend: its HTTP API, media files and socket.io channel on 127.0.0.1, state in memory.
package backend;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;
import io.netty.handler.codec.http.multipart.Attribute;
import io.netty.handler.codec.http.multipart.DefaultHttpDataFactory;
import io.netty.handler.codec.http.multipart.FileUpload;
import io.netty.handler.codec.http.multipart.HttpPostRequestDecoder;
import io.netty.handler.codec.http.multipart.InterfaceHttpData;

/**
 * One port serves both sides: netty-socketio takes the /socket.io/ requests, and every other request
 * reaches the handler below. POST BASE_URL + name calls the API endpoint of that name, with the body
 * as JSON, a urlencoded form or a multipart form. GET serves uploaded and seeded media, generated
 * placeholder pictures and the link preview pages.
 */
public class BackendServer {

    public interface Handler {
        Reply handle(Req req);
    }

    /**
     * A request to an API endpoint: its fields as strings (user_consent_data and other JSON values
     * stay as they came), the uploaded files by part name, and the user its access_token belongs to.
     */
    public static final class Req {
        public final String name;
        public final JsonObject body;
        public final Map<String, Upload> files;
        public final JsonObject user;

        Req(String name, JsonObject body, Map<String, Upload> files, JsonObject user) {
            this.name = name;
            this.body = body;
            this.files = files;
            this.user = user;
        }

        /** The field as a trimmed string, "" when missing or null. */
        public String s(String key) {
            JsonElement value = body.get(key);
            if (value == null || value.isJsonNull()) {
                return "";
            }
            return value.isJsonPrimitive() ? value.getAsString().trim() : value.toString();
        }

        public boolean has(String key) {
            return !s(key).isEmpty();
        }

        public String userId() {
            return user == null ? "" : BackendState.str(user, "_id");
        }
    }

    public static final class Upload {
        public final String fileName;
        public final String contentType;
        public final byte[] bytes;

        Upload(String fileName, String contentType, byte[] bytes) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** An answer: HTTP status and a JSON body, or raw bytes of a content type. */
    public static final class Reply {
        final int http;
        final byte[] bytes;
        final String contentType;

        Reply(int http, byte[] bytes, String contentType) {
            this.http = http;
            this.bytes = bytes;
            this.contentType = contentType;
        }

        static Reply json(int http, JsonObject body) {
            return new Reply(http, body.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }
    }

    /** A MainResponse: status as a number. */
    public static Reply ok(String message, JsonElement data) {
        return main(200, message, data);
    }

    public static Reply main(int status, String message, JsonElement data) {
        JsonObject body = new JsonObject();
        body.addProperty("status", status);
        body.addProperty("message", message);
        if (data != null && !(data instanceof JsonNull)) {
            body.add("data", data);
        }
        return Reply.json(200, body);
    }

    /** The login, sign-up, social login, forgot password and state replies: status as a string. */
    public static Reply text(String status, String message, JsonElement data) {
        JsonObject body = new JsonObject();
        body.addProperty("status", status);
        body.addProperty("message", message);
        if (data != null && !(data instanceof JsonNull)) {
            body.add("data", data);
        }
        return Reply.json(200, body);
    }

    /** netty waits two quiet seconds per event loop group when stopping; the backend has nothing to drain. */
    private static class QuickStopServer extends SocketIOServer {
        private EventLoopGroup boss;
        private EventLoopGroup workers;

        QuickStopServer(Configuration configuration) {
            super(configuration);
        }

        @Override
        protected void applyConnectionOptions(ServerBootstrap bootstrap) {
            super.applyConnectionOptions(bootstrap);
            boss = bootstrap.config().group();
            workers = bootstrap.config().childGroup();
        }

        @Override
        public void stop() {
            if (boss != null) {
                boss.shutdownGracefully(0, 1, TimeUnit.SECONDS).syncUninterruptibly();
                workers.shutdownGracefully(0, 1, TimeUnit.SECONDS).syncUninterruptibly();
            }
            super.stop();
        }
    }

    private static BackendServer running;

    private final BackendState state;
    private final int port;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Handler> publicRoutes = new HashMap<>();
    private final Map<String, Handler> guestRoutes = new HashMap<>();
    private final SocketIOServer io;
    private final ChatApi chat;
    private final CallApi calls;

    private BackendServer(BackendState state, int port) {
        this.state = state;
        this.port = port;
        state.setBaseUrl(baseUrl());
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        config.setAllowCustomRequests(true);
        config.setMaxHttpContentLength(64 * 1024 * 1024);
        config.setHttpCompression(false);
        config.setWebsocketCompression(false);
        io = new QuickStopServer(config);
        final ChannelHandler http = new HttpHandler();
        io.setPipelineFactory(new SocketIOChannelInitializer() {
            @Override
            protected void addSocketioHandlers(ChannelPipeline pipeline) {
                super.addSocketioHandlers(pipeline);
                pipeline.addBefore(WRONG_URL_HANDLER, "backendHttp", http);
            }
        });
        chat = new ChatApi(state, io);
        new AuthApi(state).register(this);
        new ProfileApi(state).register(this);
        EventApi events = new EventApi(state, chat);
        events.register(this);
        new ContestApi(state, events, chat).register(this);
        new MeetingApi(state, chat).register(this);
        chat.register(this);
        calls = new CallApi(state, chat);
        calls.register(this);
    }

    /** An endpoint that needs a logged-in user: without a valid access_token it answers status 401. */
    void route(String name, Handler handler) {
        routes.put(name, handler);
    }

    /** An endpoint open to guests (login, sign-up, the event's state ...). */
    void open(String name, Handler handler) {
        publicRoutes.put(name, handler);
    }

    /** An endpoint that guests may use too, unless the event's loginRequired is "YES". */
    void browse(String name, Handler handler) {
        guestRoutes.put(name, handler);
    }

    /**
     * Starts the backend on 127.0.0.1:port with the data of stubs/backend/event-data.json (or the file
     * named by the system property torritra.backend.data). Port 0 takes a free port. Only one backend
     * runs at a time: a running one is stopped first.
     */
    public static BackendServer start(int port) {
        return start(port, BackendState.load(null));
    }

    public static synchronized BackendServer start(int port, BackendState state) {
        if (running != null) {
            running.stop();
        }
        int chosen = port > 0 ? port : freePort();
        BackendServer server = new BackendServer(state, chosen);
        server.io.start();
        running = server;
        return server;
    }

    public void stop() {
        synchronized (BackendServer.class) {
            io.stop();
            if (running == this) {
                running = null;
            }
        }
    }

    private static int freePort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() {
        return port;
    }

    /** The value for the system property torritra.api.url. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port + "/";
    }

    public BackendState state() {
        return state;
    }

    /** The last one-time code issued for an email, phone number (with or without its code) or custom id. */
    public String lastOtpFor(String id) {
        return state.lastOtpFor(id);
    }

    /** A copy of the stored user (profile, custom fields, interests, onboarding state) found by id, user id or email. */
    public JsonObject user(String idOrEmail) {
        return state.userCopy(idOrEmail);
    }

    /** Breakout rooms and lounge tables, with what the screens that open the calls and the moderators do. */
    public CallApi calls() {
        return calls;
    }

    /** The ids of the users with a socket that sent "community" and is still connected. */
    public java.util.Set<String> onlineUsers() {
        return chat.onlineUsers();
    }

    // ---------------------------------------------------------------- HTTP

    Reply dispatch(String method, String path, JsonObject body, Map<String, Upload> files) {
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        if ("GET".equals(method)) {
            return serveGet(path);
        }
        if (!"POST".equals(method)) {
            return error(405, "Method not allowed");
        }
        Handler open = publicRoutes.get(path);
        Handler guest = guestRoutes.get(path);
        Handler handler = routes.get(path);
        if (open == null && guest == null && handler == null) {
            return error(404, "Unknown endpoint " + path);
        }
        synchronized (state) {
            JsonObject user = state.userForToken(BackendState.str(body, "access_token"));
            state.log(path, body, user);
            Object[] failure = state.takeFailure(path);
            if (failure != null && failure[1] == null) {
                // No answer the app can read, as when the connection drops on the way.
                return new Reply((Integer) failure[0], new byte[0], "text/plain");
            }
            if (failure != null) {
                return main((Integer) failure[0], (String) failure[1], null);
            }
            if (open != null) {
                return open.handle(new Req(path, body, files, user));
            }
            if (guest != null && (user != null || !"YES".equalsIgnoreCase(BackendState.str(state.event(), "loginRequired")))) {
                return guest.handle(new Req(path, body, files, user));
            }
            if (user == null) {
                return main(401, "Your session has expired. Please log in again.", null);
            }
            return handler.handle(new Req(path, body, files, user));
        }
    }

    private static Reply error(int http, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("status", http);
        body.addProperty("message", message);
        return Reply.json(http, body);
    }

    private Reply serveGet(String path) {
        if (path.isEmpty()) {
            JsonObject body = new JsonObject();
            body.addProperty("status", 200);
            body.addProperty("message", "Backend of " + BackendState.str(state.event(), "name"));
            return Reply.json(200, body);
        }
        synchronized (state) {
            Upload media = state.media(path);
            if (media != null) {
                return new Reply(200, media.bytes, media.contentType);
            }
            if (path.startsWith("page/")) {
                String html = state.linkPage(path.substring("page/".length()), baseUrl());
                if (html != null) {
                    return new Reply(200, html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
                }
            }
        }
        String lower = path.toLowerCase(Locale.ROOT);
        // The data set's own pictures and documents are placeholders; a file it does not name is not here.
        synchronized (state) {
            if (!state.namesFile(path)) {
                return error(404, "No file " + path);
            }
        }
        if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".gif") || lower.endsWith(".webp")) {
            return new Reply(200, BackendState.placeholderPng(path), "image/png");
        }
        if (lower.endsWith(".pdf")) {
            return new Reply(200, BackendState.placeholderPdf(path), "application/pdf");
        }
        return error(404, "No file " + path);
    }

    @ChannelHandler.Sharable
    private class HttpHandler extends ChannelInboundHandlerAdapter {
        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) {
            if (!(msg instanceof FullHttpRequest)) {
                ctx.fireChannelRead(msg);
                return;
            }
            FullHttpRequest request = (FullHttpRequest) msg;
            Reply reply;
            boolean keepAlive = HttpUtil.isKeepAlive(request);
            try {
                String path = new QueryStringDecoder(request.uri()).path();
                JsonObject body = new JsonObject();
                Map<String, Upload> files = new LinkedHashMap<>();
                String unreadable = null;
                if (request.method() == HttpMethod.POST) {
                    try {
                        readBody(request, body, files);
                    } catch (JsonParseException | IllegalStateException | HttpPostRequestDecoder.ErrorDataDecoderException e) {
                        unreadable = e.getMessage();
                    }
                }
                reply = unreadable != null ? error(400, "The request could not be read: " + unreadable)
                        : dispatch(request.method().name(), path, body, files);
            } catch (Exception e) {
                e.printStackTrace();
                reply = error(500, "Server error: " + e);
            } finally {
                request.release();
            }
            ByteBuf content = Unpooled.wrappedBuffer(reply.bytes);
            FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.valueOf(reply.http), content);
            response.headers().set(HttpHeaderNames.CONTENT_TYPE, reply.contentType);
            response.headers().setInt(HttpHeaderNames.CONTENT_LENGTH, reply.bytes.length);
            if (keepAlive) {
                response.headers().set(HttpHeaderNames.CONNECTION, "keep-alive");
                ctx.writeAndFlush(response);
            } else {
                ctx.writeAndFlush(response).addListener(ChannelFutureListener.CLOSE);
            }
        }
    }

    private static void readBody(FullHttpRequest request, JsonObject body, Map<String, Upload> files) throws IOException {
        String type = request.headers().get(HttpHeaderNames.CONTENT_TYPE, "").toLowerCase(Locale.ROOT);
        if (type.startsWith("multipart/") || type.startsWith("application/x-www-form-urlencoded")) {
            HttpPostRequestDecoder decoder = new HttpPostRequestDecoder(new DefaultHttpDataFactory(false), request);
            try {
                for (InterfaceHttpData data : decoder.getBodyHttpDatas()) {
                    if (data instanceof FileUpload) {
                        FileUpload upload = (FileUpload) data;
                        files.put(upload.getName(), new Upload(upload.getFilename(), upload.getContentType(), upload.get()));
                    } else if (data instanceof Attribute) {
                        body.addProperty(data.getName(), ((Attribute) data).getValue());
                    }
                }
            } finally {
                decoder.destroy();
            }
            return;
        }
        ByteBuf content = request.content();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        content.getBytes(content.readerIndex(), out, content.readableBytes());
        String text = out.toString(StandardCharsets.UTF_8.name()).trim();
        if (text.startsWith("{")) {
            JsonObject parsed = JsonParser.parseString(text).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : parsed.entrySet()) {
                body.add(entry.getKey().trim(), entry.getValue());
            }
        }
    }

    /** Runs the backend alone: java backend.BackendServer [port] (8089 by default). */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        BackendServer server = start(port);
        System.out.println("Backend of " + BackendState.str(server.state.event(), "name") + " at " + server.baseUrl());
        Thread.currentThread().join();
    }
}
