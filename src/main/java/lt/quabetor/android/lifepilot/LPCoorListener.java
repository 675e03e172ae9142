/*
 * Callback pair for receiving new LPCoor coordinates or reported exceptions.
 */
package lt.quabetor.android.lifepilot;

public interface LPCoorListener 
{
public void OnNewCoordinate(LPCoor aLPCoor);
public void OnError(Exception e);
}
