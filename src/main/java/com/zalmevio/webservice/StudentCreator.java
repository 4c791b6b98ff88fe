/*
 * Registers a new account by calling the createStudent SOAP operation with the values given to the
 * constructor plus fixed app and device values, and keeps the reply as a string. The caller
 * constructs it, calls createStudent, then reads getResponse. Every parameter except the password
 * is echoed to the console as it is added.
 */
package com.zalmevio.webservice;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class StudentCreator
{
	private String fullName;
	private String password;
	private String username;
	private String countryCode;
	private String division;
	private String response;
	private String deviceId;
	
	/**
	 * Parameter order (fullName, countryCode, division, password, username, deviceId) differs from
	 * the order of the fields, so callers must pass arguments in exactly this order.
	 */
	public StudentCreator(String fullName, String countryCode, String division,  String password,
			String username, String deviceId)
	{
		super();
		this.fullName = fullName;
		this.password = password;
		this.username = username;
		this.countryCode = countryCode;
		this.division = division;
		this.deviceId = deviceId;
	}

	public String getResponse()
	{
		return response;
	}

	public void createStudent()
			throws IOException,
			XmlPullParserException
	{
		PropertyInfo property;
		SoapObject request;
		request = new SoapObject("http://tempuri.org/",
				"createStudent");

		property = new PropertyInfo();
		property.setName("username");
		property.setValue(username);
		property.setType(String.class);

		request.addProperty(property);
		System.out.println("usernameL " + username);

		property = new PropertyInfo();
		property.setName("name");
		property.setValue(fullName);
		property.setType(String.class);

		request.addProperty(property);
		System.out.println("fname " + fullName);

		// school is always sent as an empty string.
		property = new PropertyInfo();
		property.setName("school");
		property.setValue("");
		property.setType(String.class);

		request.addProperty(property);

		// The countryCode value is sent under the parameter name grade.
		property = new PropertyInfo();
		property.setName("grade");
		property.setValue(countryCode);
		property.setType(String.class);

		request.addProperty(property);
		System.out.println("countryCode " + countryCode);
		
		property = new PropertyInfo();
		property.setName("division");
		property.setValue(division);
		property.setType(String.class);

		request.addProperty(property);
		System.out.println("dispName " + division);

		property = new PropertyInfo();
		property.setName("password");
		property.setValue(password);
		property.setType(String.class);

		request.addProperty(property);
		// The password is masked in console output, unlike the other fields.
		System.out.println("password ***");
		
		// app_type, version and device_type are constants, identical for every request.
		property = new PropertyInfo();
		property.setName("app_type");
		property.setValue("zalmevio");
		property.setType(String.class);
		request.addProperty(property);
		
		property = new PropertyInfo();
		property.setName("version");
		property.setValue("1.1");
		property.setType(String.class);
		request.addProperty(property);
		
		property = new PropertyInfo();
		property.setName("device_type");
		property.setValue("android");
		property.setType(String.class);
		request.addProperty(property);
		
		property = new PropertyInfo();
		property.setName("device_id");
		property.setValue(deviceId);
		property.setType(String.class);
		request.addProperty(property);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		System.out.println("at 142 line ");
		HttpTransportSE androidHttpTransport = new HttpTransportSE(
				"http://www.bookservice.example/websr_zalmevio/Service.asmx");

		androidHttpTransport.call("http://tempuri.org/createStudent", envelope);
		System.out.println("at 145 line ");
		// The cast assumes the reply is a single simple value; a structured reply throws
		// ClassCastException. String.valueOf on the next statement turns a null reply into the
		// text "null".
		SoapPrimitive response2 = (SoapPrimitive) envelope
				.getResponse();
		// set the response String

		response = String.valueOf(response2);
		System.out.println("responseMsg " + getResponse());
		System.out.println("responseMsg " + envelope.getResponse().toString());

	}
}
