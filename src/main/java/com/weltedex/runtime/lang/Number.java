/*
 * Arbitrary-precision numbers stored as BigDecimal, with the parsed text kept as the atom name;
 * every arithmetic method returns a new Number and leaves both operands unchanged.
 */
package com.weltedex.runtime.lang;

import java.math.BigDecimal;

public class Number extends Atom{
	@Override
	public boolean equals(Object n){
		if(n instanceof Number){
			return ((Number)n).nn.equals(nn);
		}
		return false;
	}

	private static final long serialVersionUID = 1L;
BigDecimal nn=null;
public Number(String n)throws NumberFormatException {
	super(n);nn=new BigDecimal(n);
}
private Number(BigDecimal p){
	super(p.toString());this.nn=p;
}
public Number abs(){
	return new Number(nn.abs());
}
public Number remainder(Number n2)
{
	return new Number(nn.remainder(n2.nn));
}
public Number pow(Number n)
{
	return new Number(nn.pow(n.nn.intValue()));
}

public Number max(Number n)
{
	return new Number(nn.max(n.nn));
}
public int comp(Number n) {
	return nn.compareTo(n.nn);
}
public Number min(Number n)
{
	return new Number(nn.min(n.nn));
}
public Number multiply(Number n)
{
	return new Number(nn.multiply(n.nn));
}
public Number divide(Number n)
{
	return new Number(nn.divide(n.nn));
}
public Number add(Number n)
{
    return new Number(nn.add(n.nn));
}
public Number subtract(Number n)
{
    return new Number(nn.subtract(n.nn));
}
public int intValue()
{
    return nn.intValue();
}
public long longValue()
{
	return nn.longValue();
}
public double doubleValue()
{
	return nn.doubleValue();
}
public static Number getNumber(Object obj)
{
	return new Number(obj+"");
}
}
