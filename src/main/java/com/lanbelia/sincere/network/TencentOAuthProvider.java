package com.lanbelia.sincere.network;

import oauth.signpost.OAuth;
import oauth.signpost.OAuthConsumer;
import oauth.signpost.basic.DefaultOAuthProvider;

/**
 * 腾讯微博授权: 授权页地址只带 oauth_token
 */
public class TencentOAuthProvider extends DefaultOAuthProvider {

	public TencentOAuthProvider(String requestTokenEndpointUrl,
			String accessTokenEndpointUrl, String authorizationWebsiteUrl) {
		super(requestTokenEndpointUrl, accessTokenEndpointUrl,
				authorizationWebsiteUrl);
	}

	public String retrieveRequestTokenForTencent(OAuthConsumer consumer,
			String callbackUrl) throws Exception {
		retrieveRequestToken(consumer, callbackUrl);
		return OAuth.addQueryParameters(getAuthorizationWebsiteUrl(),
				OAuth.OAUTH_TOKEN, consumer.getToken());
	}
}
