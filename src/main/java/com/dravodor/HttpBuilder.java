package com.dravodor;

import java.io.IOException;
import java.net.URL;
import java.util.Optional;

/** Options of an HTTP endpoint; forward binds it on the session it came from. */
public class HttpBuilder extends MetadataBuilder<HttpBuilder>
    implements Forwarder.Builder<Forwarder.Endpoint> {
  private final Session session;
  private Optional<String> domain = Optional.empty();

  public HttpBuilder(Session session) {
    this.session = session;
  }

  /** A reserved domain; without one ngrok assigns a random name. */
  public HttpBuilder domain(String domain) {
    this.domain = Optional.of(domain);
    return this;
  }

  public Optional<String> getDomain() {
    return domain;
  }

  @Override
  public Forwarder.Endpoint forward(URL to) throws IOException {
    return session.forwardHttp(this, to);
  }
}
