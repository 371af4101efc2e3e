/**
 * Carries one iHOMA result: glucose g, insulin i, %B b and %S s, plus a status string.
 */
public class DataPair
{
	double g;
	double i;
	double b;
	double s;
	String status;
}
