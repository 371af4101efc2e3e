import java.text.DecimalFormat;

/**
 * Steady-state solver for the glucose-insulin model. The parameters live in fields that
 * initialise() reloads on every evaluation, and each evaluation also overwrites u, ut, uh and ul.
 * Calls on one instance must therefore not overlap.
 */
public class HOMA {
	
	public static final int glucoseMax = 35;
	
	double bb, vb;
	double vs, hs;
	double vh, bh, eh, hh;
	double vp, hp, ap, bp;
	double kc, kcut;
	double hmax, no, hn, hkm, kint, kgrad, kscale, kg;
	static double bkexp;
	double uk1, vi, vih, uk3, uk4, uk2, f, e, gb;
	double ub1, cpb1, cpk01, cpk21, cpk12, amcr, pmol, pmu, cpob1, uopb1, fr, r, utb1, uhb1, udrb1, frb1, rl, ulb1, ukm, u, uh, ut, ul, nit;
	double vg, hg, uhl, uke;
	public static double akefi;
	double akefih, bv, pint, pie, vpi, vcp, pik, pigrad, pieff, ffA, ffB, ffC, fpcp, fi, fpi, fpg;

	private Brain brain;
	private Gut gut;
	private Liver liver;
	private Periphery periphery;
	private Kidneys kidneys;
	private Panc panc;
	
	// Constructor to initialise HOMA object with
	// a handle to the tabbed panes
	HOMA(Brain b, Gut g, Liver l, Periphery p, Kidneys k, Panc pc)
	{
		brain = b;
		gut = g;
		liver = l;
		periphery = p;
		kidneys = k;
		panc = pc;
	}
	
	// Converts observed mean fasting glucose & insulin
	// to mean BCF & BCS for a subject
	public DataPair HOMA_GI(double glu, double ins)
	{
		// Returns the result with b and s set to -999 and a status message when a search or the
		// quadratic fails.
		DataPair gi = new DataPair();
		gi.g = glu;
		gi.i = ins;
		// Bisection brackets: BCF is searched in [1, 800] and BCS in [0, 1500].
		double bcf_lower = 1, bcf_higher = 800, bcf_guess = 0;
		double bcs_lower = 0, bcs_higher = 1500, bcs_guess = 0;
		double ins_guess = 0, gfGuess = 100;
		// 9dp of accuracy
		DecimalFormat nineDigit = new DecimalFormat("0.000000000");
		// Set default HOMA values
		initialise();
		// BCF algorithm
		while(!nineDigit.format(ins_guess).equals(nineDigit.format(ins)))
		{
			// Bisection method
			bcf_guess = (bcf_lower + bcf_higher)/2;
			// Each trial restarts from the defaults, and the insulin result is read back from the
			// field u.
			runInsulinModel(glu, bcf_guess);
			ins_guess = this.u;
			// Assumes insulin rises with BCF, so an overshoot lowers the upper bound.
			if(ins_guess > ins)
				bcf_higher = bcf_guess;
			else
				bcf_lower = bcf_guess;
			// The loop ends only when both values agree to 9 decimals. If the next midpoint is this
			// guess again, the bracket can shrink no further and no closer value can be reached, so
			// it returns the failure result.
			if((bcf_lower + bcf_higher)/2 == bcf_guess)
			{
				gi.b = -999;
				gi.s = -999;
				gi.status = "Function estimate failed";
				return gi;
			}
		}

		// Now use this BCF value estimate for BCS
		while(!nineDigit.format(gfGuess).equals(nineDigit.format(0)))
		{
			bcs_guess = (bcs_lower + bcs_higher)/2;
			// Assumes net flux falls as BCS rises: positive flux raises the lower bound.
			gfGuess = GFlux(glu, bcf_guess, bcs_guess);
			if(gfGuess > 0)
				bcs_lower = bcs_guess;
			else
				bcs_higher = bcs_guess;
			if((bcs_lower + bcs_higher)/2 == bcs_guess)
			{
				gi.b = -999;
				gi.s = -999;
				gi.status = "Sensitivity estimate failed";
				return gi;
			}
		}
		// We've now got an estimate for BCS. Now solve for BCF from the B-S equation
		// x = (-b+SQRT(b^2-4ac))/(2a)
		
		// a = 0.0001*LN(BCS) - 0.0004
		// b = -11.629*BCS^-3 + 4.4476*BCS^-1.5 + 1.0649
		// c = -1.947*LN(BCS) + 12.812 - BCF
		// i.e. BCF = (-b+SQRT(b^2 - 4*a*c))/(2a)
		double a,b,c, bcf_final, eq_fix;
		// Dividing by Math.log(Math.exp(1)) divides by 1. Example: BCS=100 gives a = 0.0001*4.605
		// - 0.0004 = 0.0000605.
		a = 0.0001*(Math.log(bcs_guess)/Math.log(Math.exp(1))) - 0.0004;
		// The squared BCS^-1.5 is BCS^-3. Example: BCS=100 gives b = -0.0000116 + 0.0044476 +
		// 1.0649 ≈ 1.06934.
		b = -11.629 * Math.pow(   Math.pow(bcs_guess,-1.5),2  ) + 4.4476 * Math.pow(bcs_guess,-1.5) + 1.0649;
		c = -1.947 * Math.log( bcs_guess ) / Math.log(2.71828183)  + 12.812 - bcf_guess;
		// Discriminant of the quadratic; a negative value has no real root.
		eq_fix = (Math.pow(b,2) - 4*a*c);
		// Check the quadratic is valid
		if(eq_fix < 0)
		{
			gi.b = -999;
			gi.s = -999;
			gi.status = "unable to calculate - BCS must be between 0 and 1500";
		}
		else
		{
			// Calculate the quadratic equation solution
			bcf_final = (-b + Math.pow(Math.pow(b,2) - 4*a*c,0.5))/(2*a);
			gi.b = bcf_final;
			gi.s = bcs_guess;
		    gi.status = "OK";
		}
		return gi;
	}
	
	// function to convert BCF & BCS values into fasting glucose & insulin values
	public DataPair HOMA_BS(double bcf, double bcs)
	{
		// Inverse of HOMA_GI: finds fasting glucose and insulin for a given %B and %S.
		double gFlux1, gFluxTmp, tmpFlux, tmpGlu;
		double glu_lower = 0, glu_higher = 50;
		final double gluStep = 0.1;
		DataPair bsPair = new DataPair();
		bsPair.b = bcf;
		bsPair.s = bcs;
		double a, b, c, bcf_final;
		// Restrict output to 1 d.p.
		DecimalFormat oneDigit = new DecimalFormat("0.0");
		// Get the approximate value of BCF from the quadratic
		// bcf = f(bcs) which is a function - invert this equation
		a = (0.0001*(Math.log(bcs)/Math.log(Math.exp(1))) - 0.0004)*Math.pow(bcf,2);
		// The same quadratic as in HOMA_GI, here evaluated forward in bcf. The three terms are
		// summed below to give the internal BCF.
		b = (-11.629 * Math.pow(   Math.pow(bcs,-1.5),2  ) + 4.4476 * Math.pow(bcs,-1.5) + 1.0649)*bcf;
		c = -1.947 * Math.log( bcs ) / Math.log(2.71828183)  + 12.812;
		bcf_final = a+b+c;
		// Now find the glucose value satisfying the conditions (using bisection)
		gFluxTmp = GFlux(glu_higher, bcf_final, bcs);
		// Check the net flux at the upper glucose bound
		if(gFluxTmp>0)
		{
			// +ve flux at the upper bound, check progressive reductions in glucose
			for(tmpGlu = glu_higher - gluStep; tmpGlu >= gluStep; tmpGlu-=gluStep )
			{
				tmpFlux = GFlux(tmpGlu, bcf_final, bcs);
				if(tmpFlux<0)
				{
					glu_higher = tmpGlu;
					gFluxTmp = tmpFlux;
					break;
				}
			}
			if(oneDigit.format(tmpGlu).equals("0.1")) // found no -ve glucose solution
			{
   			       bsPair.g = -999;
			       bsPair.i = -999;
			       bsPair.status = "unable to calculate - for the %B and %S used"; 
			       return bsPair;
			}
		}
		double tol = 1.2*Math.pow(10,-10);double glucose_guess;
		gFlux1 = 0;
		// The loop exits when the flux is positive and at most tol, so glu_lower always holds that
		// last guess, or fails when the next midpoint is this guess again (the flux jumps past
		// zero between two adjacent glucose values).
		while(!(gFlux1 > 0 && gFlux1 <= tol))
		{
			glucose_guess = (glu_lower + glu_higher)/2;
			gFlux1 = GFlux(glucose_guess, bcf_final, bcs);
			if(gFlux1 > 0)
				glu_lower = glucose_guess;
			else
				glu_higher = glucose_guess;
			if((glu_lower + glu_higher)/2 == glucose_guess)
			{
				bsPair.g = -999;
				bsPair.i = -999;
				bsPair.status = "unable to calculate - for the %B and %S used";
				return bsPair;
			}

		}
		bsPair.g = glu_lower;
		// The last GFlux call was made at the returned glucose, so u is the insulin belonging to
		// g.
		bsPair.i = u; // u gets modified by GFlux
		bsPair.status = "OK";
		return bsPair;
	}
	
	// Standard functions
	double paediatric(boolean male) {
		double ratiotoUnity, weight, weight_standard;
		// Assume normal weight to be 70kg
		weight_standard = 70;
		weight = 25;
		if(male)
		{
		ratiotoUnity = weight / weight_standard;
		}
		else
		{
			ratiotoUnity = weight / weight_standard;
		}
		return ratiotoUnity;
		}

	
	/**
	 * Net rate of glucose change at glucose g. Brain, gut, periphery and kidneys are subtracted
	 * and liver output is added. The results of earlier runs are discarded by initialise().
	 */
	double GFlux(double g, double bcf, double bcs){
		double eg, eu, euh, gFlux, localBCF, localBCSLiver, localBCSPeri;
		// Set the variables to their default values
		initialise();
		// Find the default insulin secretion rate
		localBCF = bcf*panc.getBetaFunction();
		runInsulinModel(g, localBCF);
		// Change BCS values
		localBCSLiver = bcs*liver.getSensitivity();
		localBCSPeri = bcs * periphery.getSensitivity();
		// Peri
		eu = ut*akefi*localBCSPeri/100;
		// Liver
		euh = ul*akefih*localBCSLiver/100;
		if(g>0){
			// Example: g=5 gives eg = -0.155 + 6.29 = 6.135. Non-positive glucose gives 0.
			eg = -0.031*g + 6.29;
		} else {
			eg = 0;
		}
		// Calculate the rate of change
		gFlux = -brain.formula(g);
		gFlux = gFlux -gut.formula(g);
		gFlux = gFlux - periphery.formula(eg, eu);
		gFlux = gFlux + liver.formula(eg, euh);
		gFlux = gFlux - kidneys.formula(g);
		return gFlux;
		}
	
	double calc_pi(double e, double g)
	{
		double ep,tmp2,tmp;
		tmp = picsec(g);
		tmp2 = tmp/(1-tmp);
		ep = e*tmp2;
		ep = ep/(pik*vpi);
		return ep;
	}

	double picsec(double g)
	{
		// Example: g=5 gives 0.0037681 + 0.004665775 = 0.008433875.
		return (pint+g*pigrad);
	}
	
	// Refactored out to be sure any changes get carried out equally
	void runInsulinModel(double g, double bcf)
	{
		double pbuf;
		initialise();
		// Temporarily substitute the given beta-cell function to get the secretion rate
		pbuf = panc.p1;
		panc.p1 = bcf;
		e = panc.formula(g);
		panc.p1 = pbuf;
		
	    double tol = 1.2*Math.pow(10,-10);
		double udr = udrb1;
		double a0,a1,a2,a3,a4;
		// a0..a4 are the coefficients of a quartic in u. Newton steps below start from u = e*e.
		a0=-e*f*ukm*ukm*ukm;
		a1 = uk3*(vih*rl * (f * ukm + vi*r*uk3) + vi*r*f*ukm) -  e * (3*f*ukm+vi*r*uk3) ;
		a1 = a1 + vi * uhl * ukm * (vih * uk3 * rl - e + f*ukm);
		a1=ukm*a1;
		a2 = uk3 * (2 * f * ukm + uk3 * vi * r ) * (vi * r + vih * rl) - e * (3 * f * ukm + vi * r*uk3) + vi * uhl * ukm * (uk3 * 2 * (vih * rl + vi * r) - 2 * e + ukm * (3 * f + vi * uhl));
		a3 = f * (uk3 * (vih * rl + vi*r) - e) + vi*uhl * (uk3 * (vih*rl + 2 * vi * r) - e + ukm*(3*f + 2*vi*uhl));
		a4 = vi*uhl*(f+vi*uhl);
		boolean ok = false;
		u = e*e;
		// Newton-Raphson iteration on the quartic in u
		for(int j=1;j<=nit;j++)
		{
			double y,dY;
			y = a0 + a1 * u + a2 * u * u + a3 * u * u * u;
			y += a4 * u * u * u * u;
			dY = a1 + 2 * a2 * u + 3 * a3 * u * u;
			dY += 4 * a4 * u * u * u;
			double step = y / dY;
			// Converged when the Newton step is at most tol. nit caps the loop at 10000 steps.
			if (Math.abs(step) <= tol) {
				ok = true;
				break;
			}
			u -= step;
		}
		
		// Answers
		if(ok)
		{
			// Runs only on convergence. Otherwise ut, uh and ul keep the baselines from
			// initialise(), while u holds the last iterate.
			ut = u * r / (u + ukm);
			udr = udr + uhl * u * vi;
			uh = udr / f + u;
			ul = uh * rl / (uh + ukm);
		}
	}
	
	/**
	 * Reloads panel parameters and constants, and resets u, uh, ut and ul to baseline. Later lines
	 * depend on earlier ones, so the order matters.
	 */
	private void initialise()
	{
		
		// Brain
		bb = brain.b2;
		vb = brain.b1;
		// V_S, h_s
		vs = gut.g2;
		hs = gut.g1;
		// Liver
		vh = liver.l1;
		bh = liver.l4;
		eh= liver.l3;
		hh = liver.l2;
		// Peripheral
		vp = periphery.pe1;
		hp = periphery.pe2;
		ap = periphery.pe3;
		bp = periphery.pe4;
		// Kidneys
		kc = kidneys.r1;
		kcut = kidneys.r3;
		// Pancreas
		hmax = panc.p2;
		no = panc.p3;
		hn = panc.p4;
		hkm = panc.p5;
		bkexp = 0.25;
		uk1 = 1.6e-05;
		vi=5.5;
		vih=0.33;
		
		uk3=0.098;
		uk4=0.098;
		uk2=1.6e-05;

		f = 0.825;
		nit = 10000;
		// Liver output
		vg = 0.5;
		hg = 7.786689210985906;
		// 0.15/5.5 ≈ 0.02727.
		uhl = 0.15/vi;
		uke = 28.853908334018616;
		// Peri
		akefi = 0.53672;
		//Liver specific
		akefih = 0.040766;
		bv = 0.75;
		pint = 0.0037681;
		pie = 2.71828;
		vpi = 4.18;
		vcp = 4.18;
		pik = 0.034657349999999996;
		pigrad = 0.000933155;
		pieff = 0.12;
		ffA = -0.0001;
		ffB = 1.0919;
		ffC = 3.4625;
		// U_b^1, CP_b^1, CP_k^0^1, CP_k^2^1, CP_k^1^2, amcr, (p_mol, pmu = 1/p_mol)
		gb = 4.36;
		cpb1 = 0.4;
		cpk01 = 0.052605;
		cpk21 = 0.05999;
		cpk12 = 0.04076;
		amcr = 0.1926667;
		pmol = 0.0072;
		// 1/0.0072 ≈ 138.89.
		pmu = 1/pmol;
		// (CP_o^b)^1, f_r, r, U_t^b^1, U_h^b^1, U_dr^b^1, f_r^b^1,
		// u_l^b^1, R_l
		ukm = (uk2 + uk3) / uk1;
		cpob1 = cpb1*amcr;
		fr = 0.6;
		// 0.4*0.1926667 = 0.07706668, times 138.89 ≈ 10.704.
		uopb1 = cpob1*pmu;
		ub1 = 4;
		r = (ub1+ukm)/uk3*((1-fr)*uopb1/vi/ub1 -uhl);
		uhb1 = (1-fr)*uopb1/f+ub1;
		rl = fr * uopb1 * (uhb1+ukm)/uk3/uhb1/vih;
		utb1 = ub1*r/(ub1+ukm);
		ulb1 = uhb1*rl/(uhb1+ukm);
		udrb1 = vi * (utb1*uk3 + ub1*uhl);
		frb1 = 1-udrb1/uopb1;
		fpcp = 459.990739311622;

		fi = 50;
		fpi = 0;
		fpg = 4.9;

		uk4 = 0.098;
		u=ub1;
		uh=uhb1;
		ut = utb1;
		ul = ulb1;
	}

}
