/*
 * Builds a ContentServiceImpl whose HTTP path is real and points at the given URL. The remaining
 * collaborators are minimal: the user service, application info and profile builder are dynamic
 * proxies that each answer one method with a fixed value. The event channel ignores publish and
 * subscribe. The RestTemplate gets a JSON converter based on the protocol mapper, placed ahead of
 * the default converters, so request and response bodies use the protocol's own mapping.
 */
package com.zalsavo.faar.service.content;

import android.content.Context;

import com.zalsavo.faar.json.ProtocolMapperFactory;
import com.zalsavo.faar.protocol.User;
import com.zalsavo.faar.service.EndpointUrls;
import com.zalsavo.faar.service.ServiceCallback;
import com.zalsavo.faar.service.eventlog.NullUserContextBackend;
import com.zalsavo.faar.service.rest.RestClient;
import com.zalsavo.faar.service.rest.privateapi.UserAgentBuilder;
import com.zalsavo.faar.service.rules.ProfileBuilder;
import com.zalsavo.faar.service.user.LoginListener;
import com.zalsavo.faar.service.user.UserListener;
import com.zalsavo.faar.service.user.UserService;
import com.zalsavo.faar.service.user.application.ApplicationInfo;
import com.zalsavo.faar.service.util.UserContextProperties;
import com.dorrizo.usercontext.content.convert.EventContentConverter;
import com.dorrizo.usercontext.events.internal.channel.core.UserContextChannel;
import com.dorrizo.usercontext.events.internal.channel.core.UserContextEvent;

import org.apache.http.impl.client.DefaultHttpClient;
import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.AbstractHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;

/** PRIVATE VERIFICATION COPY */
final class ContentFixture {
	/**
	 * Organization id the application proxy reports; tests compare place events and content
	 * history against it.
	 */
	static final Long ORGANIZATION_ID = 7L;

	static ContentServiceImpl create(Context app, String url) {
		// Spring's request factory over an Apache DefaultHttpClient carries the requests to the
		// backend.
		RestTemplate t = new RestTemplate(new HttpComponentsClientHttpRequestFactory(new DefaultHttpClient()));
		// Inserted at index 0 so it is tried before the defaults; supports returns true for every
		// class, so every JSON body goes through this converter.
		t.getMessageConverters().add(0, new AbstractHttpMessageConverter<Object>(MediaType.APPLICATION_JSON) {
			@Override protected boolean supports(Class<?> c) { return true; }
			@Override protected Object readInternal(Class<? extends Object> c, HttpInputMessage in) throws IOException {
				InputStream s = in.getBody(); ByteArrayOutputStream o = new ByteArrayOutputStream(); byte[] b = new byte[4096];
				// Copies the whole body in 4096-byte chunks; the loop ends when read returns 0 or
				// -1.
				for (int n; (n = s.read(b)) > 0;) o.write(b, 0, n);
				// Decodes the bytes as UTF-8 and maps them to the requested class; any mapper
				// exception is rethrown as an IOException.
				try { return ProtocolMapperFactory.create().readValue(c, o.toString("UTF-8")); } catch (Exception e) { throw new IOException(e); }
			}
			@Override protected void writeInternal(Object o, HttpOutputMessage out) throws IOException {
				// Serializes with the same mapper and writes UTF-8 bytes, so outgoing and incoming
				// bodies share one mapping.
				try { out.getBody().write(ProtocolMapperFactory.create().writeValueAsString(o).getBytes("UTF-8")); } catch (Exception e) { throw new IOException(e); }
			}
		});
		EndpointUrls urls = new EndpointUrls(url);
		final User user = new User();
		user.setId(5L);
		// The proxy returns the user with id 5 for getUser and null for every other method of
		// UserService.
		urls.setUserService((UserService) Proxy.newProxyInstance(UserService.class.getClassLoader(), new Class[] {UserService.class},
				(p, m, a) -> m.getName().equals("getUser") ? user : null));
		// Only getOrganizationId gives a value, 7; every other call on this proxy returns null.
		ApplicationInfo info = (ApplicationInfo) Proxy.newProxyInstance(ApplicationInfo.class.getClassLoader(), new Class[] {ApplicationInfo.class},
				(p, m, a) -> m.getName().equals("getOrganizationId") ? ORGANIZATION_ID : null);
		// isFilterEnabled answers TRUE; every other call on this proxy returns null.
		ProfileBuilder pb = (ProfileBuilder) Proxy.newProxyInstance(ProfileBuilder.class.getClassLoader(), new Class[] {ProfileBuilder.class},
				(p, m, a) -> m.getName().equals("isFilterEnabled") ? Boolean.TRUE : null);
		// Publish and subscribe do nothing, so nothing travels over the channel in these tests.
		UserContextChannel channel = new UserContextChannel() {
			@Override public void publish(UserContextEvent event) { }
			@Override public void subscribe(Subscriber subscriber) { }
		};
		// The content store and properties use the real application context; the event backend is
		// the null implementation.
		return new ContentServiceImpl(pb, new UserContentStore(app), new RestClient(t, new UserAgentBuilder(app)), urls, channel,
				new EventContentConverter(), new UserContextProperties(app), new NullUserContextBackend(), info);
	}
}
