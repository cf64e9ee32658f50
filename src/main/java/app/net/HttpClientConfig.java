package app.net;

/**
 * HTTP client settings of CoinSdkConfig (httpClient). It carries no setting yet.
 */
public class HttpClientConfig {
}
