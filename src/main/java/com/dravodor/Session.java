package com.dravodor;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.Optional;

/**
 * One authenticated agent session with ngrok's service, over which endpoints are bound. The
 * session itself lives with the native library (com.dravodor.NativeSession); it is looked up by
 * name, so an app whose device has no native build still loads and can report that instead.
 */
public interface Session extends AutoCloseable {
  static Builder withAuthtoken(String authtoken) {
    return new Builder().authtoken(authtoken);
  }

  default HttpBuilder httpEndpoint() {
    return new HttpBuilder(this);
  }

  Forwarder.Endpoint forwardHttp(HttpBuilder builder, URL url) throws IOException;

  @Override
  void close() throws IOException;

  final class Builder {
    private static final String NATIVE_SESSION = "com.dravodor.NativeSession";

    private Optional<String> authtoken = Optional.empty();

    public Builder authtoken(String authtoken) {
      this.authtoken = Optional.of(authtoken);
      return this;
    }

    public Optional<String> getAuthtoken() {
      return authtoken;
    }

    public Session connect() throws IOException {
      try {
        return (Session) Class.forName(NATIVE_SESSION).getMethod("connect", Builder.class).invoke(null, this);
      } catch (InvocationTargetException e) {
        if (e.getCause() instanceof IOException) throw (IOException) e.getCause();
        throw new IOException(e.getCause());
      } catch (ReflectiveOperationException | LinkageError e) {
        throw new IOException("ngrok's native library is not available on this device", e);
      }
    }
  }
}
