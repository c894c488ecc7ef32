package com.ibm.are.test.template;

import com.ibm.are.common.Version;
import com.ibm.are.service.BaseTranslatorInitializationService;
import com.ibm.are.xml.Translator;

/**
 * A template author's translator service, packed into the test template jar: maps the text
 * MAPPED to "mapped by the translator service".
 */
public class MappingTranslatorService extends BaseTranslatorInitializationService
{
	public void initTranslator(Translator translator)
	{
		translator.addMapping("MAPPED", "mapped by the translator service");
	}

	public String getCommonName()
	{
		return "Mapping Translator Service";
	}

	public String getDescription()
	{
		return "Test translator service";
	}

	public Version getVersion()
	{
		return new Version(1, 0, 0);
	}
}
