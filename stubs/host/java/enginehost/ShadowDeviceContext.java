// The device's service manager: starting or binding a service that the app's manifest declares creates it
// (once) on the main thread, runs its onStartCommand or hands its binder to the caller's connection; a
// service neither started nor bound any more is destroyed. (Robolectric's context only records the intents.)
package enginehost;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import static org.robolectric.Shadows.shadowOf;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowDeviceContext extends ShadowContextImpl
{
	/** A running service: whether it was started, its binder and bind intent once bound, its connections. */
	private static final class Running
	{
		ServiceController<? extends Service> controller;
		boolean started;
		IBinder binder;
		Intent bindIntent;
		final List<ServiceConnection> connections = new ArrayList<ServiceConnection>();
	}

	private static final Map<ComponentName, Running> running = new LinkedHashMap<ComponentName, Running>();
	private static Application owner;
	private static int startId;

	@Implementation
	@Override
	protected ComponentName startService(final Intent aIntent)
	{
		ComponentName recorded = super.startService(aIntent);
		final ComponentName name = resolve(aIntent);
		if (name == null)
			return recorded;
		onMain(() -> {
			Running r = create(name, aIntent);
			r.started = true;
			r.controller.get().onStartCommand(aIntent, 0, ++startId);
		});
		return name;
	}

	@Implementation
	@Override
	protected boolean stopService(Intent aIntent)
	{
		super.stopService(aIntent);
		final ComponentName name = resolve(aIntent);
		if (name == null || !services().containsKey(name))
			return false;
		onMain(() -> {
			Running r = services().get(name);
			if (r != null)
			{
				r.started = false;
				release(name, r);
			}
		});
		return true;
	}

	@Implementation
	@Override
	protected boolean bindService(final Intent aIntent, final ServiceConnection aConnection, int aFlags)
	{
		final ComponentName name = resolve(aIntent);
		if (name == null)
			return super.bindService(aIntent, aConnection, aFlags);
		onMain(() -> {
			Running r = create(name, aIntent);
			if (r.binder == null)
			{
				r.bindIntent = aIntent;
				r.binder = r.controller.get().onBind(aIntent);
			}
			r.connections.add(aConnection);
			// As on a device: a service that hands out no binder gets its connection no onServiceConnected.
			if (r.binder != null)
				aConnection.onServiceConnected(name, r.binder);
			else
				aConnection.onNullBinding(name);
		});
		return true;
	}

	@Implementation
	@Override
	protected void unbindService(final ServiceConnection aConnection)
	{
		// A device tells the connection nothing when its caller unbinds.
		shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
		super.unbindService(aConnection);
		onMain(() -> {
			for (Map.Entry<ComponentName, Running> e : new ArrayList<Map.Entry<ComponentName, Running>>(services().entrySet()))
			{
				Running r = e.getValue();
				if (r.connections.remove(aConnection) && r.connections.isEmpty())
				{
					r.controller.get().onUnbind(r.bindIntent);
					release(e.getKey(), r);
				}
			}
		});
	}

	/** The device shuts down: its running services are destroyed (so none outlives its test's application). */
	public static void shutdown()
	{
		for (Running r : new ArrayList<Running>(services().values()))
			r.controller.destroy();
		running.clear();
	}

	/** The running service of the class, or null. */
	public static <T extends Service> T service(Class<T> aClass)
	{
		for (Running r : services().values())
			if (aClass.isInstance(r.controller.get()))
				return aClass.cast(r.controller.get());
		return null;
	}

	/** The simple class names of the running services. */
	public static List<String> runningServices()
	{
		List<String> names = new ArrayList<String>();
		for (ComponentName n : services().keySet())
			names.add(n.getShortClassName().substring(n.getShortClassName().lastIndexOf('.') + 1));
		return names;
	}

	/** The app's own service the intent names, or null. */
	private static ComponentName resolve(Intent aIntent)
	{
		Application app = RuntimeEnvironment.getApplication();
		ResolveInfo ri = app.getPackageManager().resolveService(aIntent, 0);
		return ri == null || !app.getPackageName().equals(ri.serviceInfo.packageName) ? null
				: new ComponentName(ri.serviceInfo.packageName, ri.serviceInfo.name);
	}

	/** The running services of this application (a new test's application starts with none). */
	private static Map<ComponentName, Running> services()
	{
		if (owner != RuntimeEnvironment.getApplication())
		{
			running.clear();
			owner = RuntimeEnvironment.getApplication();
		}
		return running;
	}

	private static Running create(ComponentName aName, Intent aIntent)
	{
		Running r = services().get(aName);
		if (r == null)
		{
			r = new Running();
			try
			{
				r.controller = Robolectric.buildService(Class.forName(aName.getClassName()).asSubclass(Service.class), aIntent);
			}
			catch (ClassNotFoundException e)
			{
				throw new IllegalStateException(e);
			}
			running.put(aName, r);
			r.controller.create();
		}
		return r;
	}

	private static void release(ComponentName aName, Running r)
	{
		if (!r.started && r.connections.isEmpty())
		{
			running.remove(aName);
			r.controller.destroy();
		}
	}

	/** As on a device, the service's side runs later on the main thread. */
	private static void onMain(Runnable aStep)
	{
		new Handler(Looper.getMainLooper()).post(aStep);
	}
}
