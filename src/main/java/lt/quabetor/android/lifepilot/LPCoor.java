/*
 * Holds one position fix with latitude, longitude, height, speed, satellite count and time
 * strings, and projects it to UTM easting and northing in iX and iY for a given zone. Copy makes a
 * field-by-field duplicate; ConvertToUTM reads iLat, iLon, iEast and iSouth and writes its result
 * back into the same object.
 */
package lt.quabetor.android.lifepilot;

public class LPCoor 
{
public double iLat = 0;
public double iLon = 0;
public double iHgt = 0;
public double iVelocity = 0;

public int iSat = 0;
public String iTime = "000000.000";
public String iDate = "000000";

public double iX = 0;
public double iY = 0;
public boolean iEast = true;
public boolean iSouth = true;

public LPCoor Copy()
	{
	LPCoor aEnt = new LPCoor();
	aEnt.iLat = iLat;
	aEnt.iLon = iLon;
	aEnt.iHgt = iHgt;

	aEnt.iVelocity = iVelocity;

	aEnt.iSat = iSat;
	aEnt.iTime = iTime;
	aEnt.iDate = iDate;

	aEnt.iX = iX;
	aEnt.iY = iY;

	aEnt.iEast = iEast;
	aEnt.iSouth = iSouth;
	return aEnt;
	}

// Equatorial Radius of Earth
private static final double EQUATORIALR = 6378137.0;
private static final double ESQUARED = 0.00669438;
private static final double K0 = 0.9996;
// Eccentricity prime squared
private static final double eccPrimeSquared = 0.006739496752268451;

private static final double m1 = 0.9983242984503243;
private static final double m3 = 2.639046602129982e-06;
private static final double m4 = 3.418046101696858e-09;
private static final double FOURTHPI = 0.39269908169872414;
private static final double KDegToRad = 0.017453292519943295;

void ConvertToUTM(int aZone)
	{
	int ZoneNumber = aZone;

	// Finds the origin longitude of this zone = Central longitude of the zone
	double LongOriginRad = KDegToRad * (((ZoneNumber - 1) * 6 - 180 + 3));
	double m2 = 0.0025103925 + 0.0001344441707532 / 32 + 1.3183892106545025e-08;

	// The sign flips change the stored fields in place, and iSouth defaults to true, so latitude
	// is negated unless it is cleared first.
	if (!iEast)
		{
		iLon *= -1;
		}
	if (iSouth)
		{
		iLat *= -1;
		}
	// radians
	double LatRad = KDegToRad * iLat;
	double LongRad = KDegToRad * iLon;
	double sinLatRad = Math.sin(LatRad);
	double sRoot = Math.sqrt(1 - ESQUARED * sinLatRad * sinLatRad);

	// N is the radius of curvature in the prime vertical at this latitude.
	double N = EQUATORIALR / sRoot;
	double tanLatRad = Math.tan(LatRad);
	double T = tanLatRad * tanLatRad;
	double cosLatRad = Math.cos(LatRad);
	double C = eccPrimeSquared * cosLatRad * cosLatRad;
	double A = cosLatRad * (LongRad - LongOriginRad);

	double i2sinLatRad = Math.sin(2 * LatRad);
	double i4sinLatRad = Math.sin(4 * LatRad);
	double i6sinLatRad = Math.sin(6 * LatRad);
	// M is the meridian arc length from the equator, a series in LatRad with coefficients m1 to
	// m4; the easting below adds 500000, so a point on the central meridian, where A is 0, gets iX
	// = 500000.
	double M = (EQUATORIALR * (m1 * LatRad - m2 * i2sinLatRad + m3 * i4sinLatRad - m4 * i6sinLatRad));
	// Go for iX
	iX = K0 * N * ((1 - T + C) * A * A * A / 6 + A + (5 - 18 * T + T * T + 72 * C - 58 * eccPrimeSquared) * A * A * A * A * A / 120) + 500000.0;
	// Go for iY
	iY = K0 * (M + N * tanLatRad * (A * A / 2 + (5 - T + 9 * C + 4 * C * C) * A * A * A * A / 24 + (61 - 58 * T + T * T + 600 * C - 330 * eccPrimeSquared) * A * A * A * A * A * A / 720));
	}

}
