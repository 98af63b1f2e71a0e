/*
 * Computes a travel time, its slopes and a takeoff angle for one station and one wave type over a
 * two-layer model, where each layer's velocity follows a power of the radius. initObject must run
 * before driv, because it fills the per-phase arrays, the boundary radius r1 and each station's
 * rad, xyz and myu fields. driv copies the selected phase's values into shared scalar fields and
 * then calls drivmt, drivdr or drivrf. Those helpers pass ramda, t_eh, delt and myuh back through
 * those fields rather than through return values.
 */
package utility;

import java.util.Vector;

/**
 * 震源の推定を行う
 */

public class Hypo
{
    //Parameters
    double[] _alf0 = new double[2];
    /**
     * In every two-element array, index 0 holds the P-wave value and index 1 the S-wave value,
     * matching the ips argument of driv.
     */
    double[] _alf02 = new double[2];
    double[] _alf1 = new double[2];
    double[] _alf12 = new double[2];
    double[] _at0 = new double[2];
    double[] _at1 = new double[2];
    double[] _myu01 = new double[2];
    double[] _myu1 = new double[2];
    double[] _myu12 = new double[2];
    double[] _myu012 = new double[2];
    double[] _zt0 = new double[2];
    double[] _zt1 = new double[2];
    double[] _v0 = new double[2];
    double[] _v1 = new double[2];

    //Variables
    double alf0, alf02, alf1, alf12, at0, at1, myu01, myu1, myu12, myu012, zt0, zt1;
    /**
     * These are per-call working values that driv and its helpers read and overwrite, so each driv
     * call replaces what the previous one left.
     */
    double myus, myus2, myuh, myuh2, ramda, rs, rh, rs2, rh2, rhs, c_del, t_eh, delt;
    /**
     * EM is the relative distance tolerance for the iterations, and PAIR converts degrees to
     * radians.
     */
    double EM = 1.e-6, PAIR = Math.PI/180, PAID2 = Math.PI/2.;
    
    Vector stInfo;
    int noSt;
    EarthModel earth;

    int debugLevel = 0;
    /**
     * r1 becomes the boundary radius, which is r0 minus the source depth h1 minus zmax.
     */
    double r1, zmax, h1;

    double[] xyz = new double[3];

    /**
     * コンストラクタ
     */
    public Hypo(int no, Vector st, EarthModel em)
    {
	stInfo = st;
	earth = em;
	noSt = no;
    }

    /**
     * 初期化
     */
    public void initObject(double h, double vp0, double vp1, double vs0, double vs1,
			   double zp0, double zs0, double zp1, double zs1, double zmx, boolean continuous)
    {
	double[] tmp1 = new double[3];
	double[] tmp2 = new double[3];

	//Set global constant
	_v0[0] = vp0; _v0[1] = vs0; _v1[0] = vp1; _v1[1] = vs1;
	_zt0[0] = zp0; _zt0[1] = zs0; _zt1[0] = zp1; _zt1[1] = zs1;
	zmax = zmx;	//最大水深
	h1 = h;		//震源深さ
	// This is the colatitude of earth.latc in radians, used to place xyz on the sphere of radius
	// r0 with y set to zero.
	double rlat = (90 - earth.latc) * PAIR;
	xyz[0] = earth.r0 * Math.sin(rlat); xyz[1] = 0; xyz[2] = earth.r0 * Math.cos(rlat);
	r1 = earth.r0 - h1;
	// These are the upper-layer velocities at depth h1, taken from v0*(r/r0)^zt0 before r1 is
	// lowered by zmax.
	double vp = _v0[0]*Math.pow(r1/earth.r0, _zt0[0]);
	double vs = _v0[1]*Math.pow(r1/earth.r0, _zt0[1]);
	r1 -= zmax;
	// The exponent is refit so that the same velocities are reached at the lowered radius r1.
	_zt0[0] = Math.log(vp/_v0[0])/Math.log(r1/earth.r0);
	_zt0[1] = Math.log(vs/_v0[1])/Math.log(r1/earth.r0);
	// Here the exponent makes v0*(r1/r0)^zt0 equal v1, so the velocity has no jump at the
	// boundary.
	if (continuous) {
	    _zt0[0] = Math.log(_v1[0]/_v0[0])/Math.log(r1/earth.r0);
	    _zt0[1] = Math.log(_v1[1]/_v0[1])/Math.log(r1/earth.r0);
	}
	for (int i=0; i<2; i++) {
	    // With zt0 = 0, alf0 is 2 and alf02 is 1.
	    _alf0[i] = 2./(1.-_zt0[i]); _alf02[i] = _alf0[i]/2;
	    _alf1[i] = 2./(1.-_zt1[i]); _alf12[i] = _alf1[i]/2;
	    _at0[i] = earth.r0/_v0[i]; _at1[i] = r1/_v1[i];
	    _myu01[i] = Math.pow(r1/earth.r0, 1.-_zt0[i]);
	    _myu1[i] = _at1[i]/_at0[i];
	    // myu01 is raised to at1/at0, which is (r1/v1)/(r0/v0), whenever it is smaller.
	    if (_myu01[i]<_myu1[i]) _myu01[i] = _myu1[i];
	    _myu12[i] = _myu1[i]*_myu1[i]; _myu012[i] = _myu01[i]*_myu01[i];
	}
      
	for (int i=0; i<noSt; i++) {
	    StInfo p = (StInfo)stInfo.elementAt(i);
	    tmp1[0] = p.latitude; tmp1[1] = p.longitude; tmp1[2] = p.altitude;
	    earth.deg_to_rad(tmp1, tmp2, 0);
	    p.rad[0] = tmp2[0]; p.rad[1] = tmp2[1]; p.rad[2] = tmp2[2];
	    p.c_tht = Math.cos(p.rad[0]); p.s_tht = Math.sin(p.rad[0]);
	    earth.rad_to_x(tmp2, tmp1, 0);
	    p.xyz[0] = tmp1[0]; p.xyz[1] = tmp1[1]; p.xyz[2] = tmp1[2];
	    // Each station is shifted down by zmax to match the lowered r1 reference.
	    p.rad[2] -= zmax; p.xyz[2] -= zmax;
	    for (int j=0; j<2; j++) {
		// This is (rad[2]/r0)^(1-zt0), the same form as myu01, so a station lying at r1 gets
		// myu01.
		p.myu[j] = Math.exp(Math.log(p.rad[2]/earth.r0)*(1.-_zt0[j]));
		p.myu2[j] = p.myu[j]*p.myu[j];
	    }
	}
    }

    /**
     * タイムテーブル計算を行う
     */
    public int driv(int ist, int ips, double delt0, double[] Eh,
		    double[] x, double[] T, double[] Dtdd, double[] Dtdr, int[] Path)
    {
	// The path codes are 1 for the direct ray, 2 for the refracted ray and 3 for a source below
	// the boundary.
	int path = 3;
 
	//set parameters
	StInfo p = (StInfo)stInfo.elementAt(ist);
	zt0 = _zt0[ips];
	zt1 = _zt1[ips];
	alf1 = _alf1[ips];
	alf02 = _alf02[ips];
	alf12 = _alf12[ips];
	at0 = _at0[ips];
	myu01 = _myu01[ips];
	myu1 = _myu1[ips];
	myu012 = _myu012[ips];
	myu12 = _myu12[ips];
	myus = p.myu[ips];
	myus2 = p.myu2[ips];
	rs = p.rad[2];

	//set global
	rh = x[3];
	// Eh[0] carries the starting guess for the takeoff angle in, and the converged angle back out.
	t_eh = Eh[0];
	c_del = Math.cos(delt0);
	rh2 = rh*rh; rs2 = rs*rs; rhs = rh*rs;
    
	// An angle above pi/2 is replaced by pi/2 at zero distance, or otherwise by the straight-line
	// angle between radii rh and rs separated by delt0, found with the law of cosines.
	if (t_eh > PAID2) {
	    if (delt0 < EM){
		t_eh = PAID2;
	    } else {
		double tmp = rh*Math.sqrt(rs2+rh2-2.*rhs*c_del);
		t_eh = PAID2 - Math.acos((rhs*c_del-rh2)/tmp);
	    }
	}
 
	// A negative radius or a drivmt iteration that fails returns 3, and no outputs are written.
	if (rh < r1) {
	    path = 3;
	    if (rh<0) return(3);
	    int frag = drivmt(delt0, T);
	    if (frag!=0) return(3);
	} else {
	    path = 1;
      
	    myuh = Math.exp((1.-zt0)*Math.log(rh/earth.r0));
	    myuh2 = myuh*myuh;
	    ramda = myuh*Math.cos(t_eh);
	    int frag;

	    double t;
	  
	    // When the source lies below the station, the ray is traced from the station instead, with
	    // the roles of the two ends swapped. The angle is mirrored before drivdr and converted
	    // back afterwards.
	    if (rh<rs) {
		frag = drivdr(delt0, T, myus, myus2, myuh);
	    } else {
		t_eh = t_eh + delt0/alf02;
		if (t_eh > PAID2){
		    t_eh = -1.*Math.acos(myu01/myus);
		} else {
		    t_eh = -t_eh;
		}
		ramda = myus*Math.cos(t_eh);
		frag = drivdr(delt0, T, myuh, myuh2, myus);
		t_eh = -t_eh-delt0/alf02;
	    }
	    if (frag == 4) return(1);
	    // A result of 2 means delt0 is at least dref(myu1), so a refracted ray also exists. A
	    // result of 3 means the direct ray cannot reach the station. With 2, the faster of the two
	    // rays is kept.
	    if (frag == 2 || frag == 3) {
		double t_dr = T[0];
		double eh_dr = t_eh;
		double ram_dr = ramda;
		int ret = drivrf(delt0, T); t = T[0];
		path = 2;
		if (ret == 3) return(2);
		if (frag == 2 && t > t_dr) {
		    ramda = ram_dr;
		    t = T[0] = t_dr;
		    t_eh = eh_dr;
		    path = 1;
		}
	    }
	}
	// Dtdd is the time slope per unit of angular distance, ramda*at0. Dtdr is the slope with
	// respect to the source radius.
	Dtdd[0] = ramda*at0;
	Dtdr[0] = -myuh*Math.sin(t_eh)*at0/rh;
	Eh[0] = t_eh;
	Path[0] = path;
      
	return(0);
    }

    /**
     * 直達波の走時を射出角の反復計算で求める
     */
    private int drivdr(double delt0, double[] T, double ms, double ms2, double mh)
    {
	int frag = 1;

	// en is the angle at which the ray grazes the boundary (ramda equals myu01). d1 is the
	// farthest distance the direct ray reaches, and d2 is the nearest distance the refracted ray
	// reaches.
	double en = -Math.acos(myu01/mh);
	double d1 = ddrt(myu01, en, ms), d2 = dref(myu1);
	if(delt0==0) {
	    t_eh = PAID2;
	    double t = tdrt(0., t_eh, ms2, mh);
	    T[0] = t;
	    return(1);
	}
	if(!(delt0 <= d1)) return(3);
	if(delt0 >= d2) frag = 2;
	if (t_eh < en) t_eh = en;
	double damp = 1;

	ramda = mh*Math.cos(t_eh);
	delt = ddrt(ramda, t_eh, ms);
	double dd = delt0-delt;
	double pres;
	double res = Math.abs(dd); pres = res;
	int ier, loop;
	outer:
	for (ier = loop = 0; ; ) {
	    double tmp = Math.sqrt(1.-ramda*ramda);
	    double ddde = alf02*(mh*Math.sin(t_eh)/tmp-1.);
	    double d_eh = dd/ddde;
	    damp = Math.min(1., 2.*damp);
	    for (;;) {
		double tt_eh = t_eh+d_eh*damp;
		if (tt_eh < en) {
		    if ((damp *= 0.5) > 1.e-4) continue;
		} else {
		    ramda = mh*Math.cos(tt_eh);
		    delt = ddrt(ramda, tt_eh, ms);
		    dd = delt0-delt; res = Math.abs(dd);
		    if (res>pres) {
			if ((damp *= 0.5) > 1.e-4) continue;
		    }
		}
		if (damp<=1.e-4) {ier=1; break;}
		t_eh = tt_eh; pres = res; if (res/delt0<EM) break;
		if (++loop > 30) break;
		// 傾きを計算し直して次の反復へ
		continue outer;
	    }
	    if (loop>30) ier = 2;
	    if (ier==1 || ier==2) break;
	    double t = tdrt(ramda, t_eh, ms2, mh);
	    T[0] = t;
	    return(frag);
	}
	// A stalled iteration is still accepted within a relative residual of 1e-3, and otherwise the
	// result is 4.
	if (res/delt0<EM*1000) {
	    double t = tdrt(ramda, t_eh, ms2, mh);
	    T[0] = t;
	    return(frag);
	}
	return(4);
    }

    /**
     * 屈折波の走時を波線パラメータの反復計算で求める
     */ 
    private int drivrf(double delt0, double[] T)
    {
	// The search starts just below myu1, the upper limit of the ray parameter. d1 is the shortest
	// distance the refracted ray can reach.
	ramda = myu1*0.995;
	double d1 = dref(myu1);
	if(delt0 < d1) return(3);
	double damp = 1;

	delt = dref(ramda);
	double dd = delt0-delt;
	double pres;
	double res = Math.abs(dd); pres = res;
	int ier, loop;
	outer:
	for (ier=loop=0; ; ) {
	    double ram2 = ramda*ramda;
	    // dddr is the derivative of dref with respect to ramda and serves as the Newton slope.
	    double dddr = alf02*(2./Math.sqrt(myu012-ram2)-1./Math.sqrt(myus2-ram2)-1./Math.sqrt(myuh2-ram2))-alf1/Math.sqrt(myu12-ram2);
	    double d_ram = dd/dddr;
	    damp = Math.min(1., 2.*damp);
	    for (;;) {
		double t_ram = ramda+d_ram*damp;
		// Keeping ramda inside the range from 0 to myu1 keeps every acos and sqrt argument in
		// range.
		if (t_ram >= myu1 || t_ram <= 0.)  {
		    damp *= .5;
		} else {
		    delt = dref(t_ram);
		    dd = delt0-delt;
		    res = Math.abs(dd);
		    if(res>pres) {
			damp *= .5;
		    } else {
			ramda = t_ram; pres = res; if(res/delt0 < EM) break;
			if (++loop>15) break;
			continue outer;
		    }
		}
		if (damp<=1.e-4) {ier=1; break;}
	    }
	    if (loop>15) ier = 2;
	    if (ier>0) break;
	    ram2 = ramda*ramda;
	    // This is the downward takeoff angle that satisfies ramda = myuh*cos(t_eh).
	    t_eh = -Math.acos(ramda/myuh);
	    double t = (alf02*(Math.sqrt(myus2-ram2)+Math.sqrt(myuh2-ram2)-2.*Math.sqrt(myu012-ram2))+alf1*Math.sqrt(myu12-ram2))*at0;
	    T[0] = t;
	    return(0);
	}
	return(3);
    }
  
    /**
     * 震源が境界面より深い場合の走時を射出角の反復計算で求める
     */
    private int drivmt(double delt0, double[] T)
    {
	// In the lower layer, myuh is scaled from myu1 with the exponent zt1 relative to r1.
	myuh = myu1*Math.exp((1.-zt1)*Math.log(rh/r1));
	myuh2 = myuh*myuh;
	ramda = myuh*Math.cos(t_eh);
	delt = dman(ramda, t_eh);
	double dd = delt0-delt;

	double pres;
	double res = Math.abs(dd); pres = res;

	double damp = 1;
	int ier, loop;
	outer:
	for (ier = loop = 0; ;) {
	    double ram2 = ramda*ramda;
	    double seh = myuh*Math.sin(t_eh);
	    double ddde = alf02*(seh/Math.sqrt(myus2-ram2)-seh/Math.sqrt(myu012-ram2))+alf12*(seh/Math.sqrt(myu12-ram2)-1.);
	    double d_eh = dd/ddde;
	    damp = Math.min(1., 2.*damp);
	    for (;;) {
		double tt_eh = t_eh+d_eh*damp;
		if(tt_eh < -PAID2 || tt_eh > PAID2) {
		    damp *= .5;
		} else {
		    ramda = myuh*Math.cos(tt_eh);
		    delt = dman(ramda, tt_eh);
		    dd = delt0-delt; res = Math.abs(dd);
		    if (res > pres) {
			damp *= .5;
		    } else {
			t_eh = tt_eh; pres = res; if (res/delt0<EM) break;
			if (++loop>15) break;
			continue outer;
		    }
		}
		if (damp<=1.e-4) {ier=1; break;}
	    }
	    if (loop>15) ier = 2;
	    // It returns 1 if damping stalled and 2 if the step limit was hit, and driv turns either
	    // into 3.
	    if (ier>0) return(ier);
	    ram2 = ramda*ramda;
	    double t = (alf12*(Math.sqrt(myu12-ram2)-myuh*Math.sin(t_eh))+alf02*(Math.sqrt(myus2-ram2)-Math.sqrt(myu012-ram2)))*at0;
	    T[0] = t;
	    return(0);
	}
    }

    /**
     * 深い震源からの波線の震央距離
     */
    private double dman(double r, double e)
    {
	// This sums the upper-layer distance from myus down to myu01 and the lower-layer distance from
	// the source angle e.
	double d = alf02*(Math.acos(r/myus)-Math.acos(r/myu01))+alf12*(Math.acos(r/myu1)-e);
	return(d);
    }

    /**
     * 直達波の震央距離
     */
    private double ddrt(double r, double e, double ms)
    {
	double d = alf02*(Math.acos(r/ms)-e);
	return(d);
    }

    /**
     * 屈折波の震央距離
     */
    private double dref(double r)
    {
	double d = alf02*(Math.acos(r/myus)+Math.acos(r/myuh)-2.*Math.acos(r/myu01))+alf1*Math.acos(r/myu1);
	return(d);
    }

    /**
     * 直達波の走時
     */
    private double tdrt(double r, double e, double ms2, double mh)
    {
	// The travel time grows from ms2 minus r squared and from the vertical component mh*sin(e),
	// scaled by at0.
	double t = alf02*(Math.sqrt(ms2-r*r)-mh*Math.sin(e))*at0;
	return(t);
    }
}
