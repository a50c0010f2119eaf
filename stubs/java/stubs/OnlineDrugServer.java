package stubs;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the online drug server that OnlineDrugService asks
 * (www.mobile-services.example/inpractice/resources/iPadDrug/<name>.aspx?lg=print): it lists the
 * drug's sections from the catalogue in stubs/data/drug_sections.tsv, as
 * {@code <drug><drugSection><title/><url/></drugSection>...</drug>} (none for a drug listed without
 * sections; a section's url is its title's letters); an unknown drug gets 404.
 */
public final class OnlineDrugServer implements StubServer.Handler {

	@Override
	public void handle(StubServer.Exchange exchange) throws Exception {
		String file = exchange.path.substring(exchange.path.lastIndexOf('/') + 1);
		String name = java.net.URLDecoder.decode(file.replace(".aspx", ""), StandardCharsets.UTF_8).toLowerCase();
		for (String line : Files.readAllLines(Paths.get("stubs", "data", "drug_sections.tsv"), StandardCharsets.UTF_8)) {
			String[] record = line.split("\t");
			if (!line.startsWith("#") && record[0].equals(name)) {
				StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<drug>\n");
				for (String section : record.length > 1 ? record[1].split(",") : new String[0]) {
					out.append("<drugSection><title>").append(section.replace("&", "&amp;"))
							.append("</title><url>inpractice/resources/iPadDrug/").append(name).append('/')
							.append(section.replaceAll("[^A-Za-z]", "")).append(".aspx</url></drugSection>\n");
				}
				exchange.reply(200, "text/xml; charset=UTF-8", out.append("</drug>\n").toString().getBytes(StandardCharsets.UTF_8));
				return;
			}
		}
		exchange.reply(404, "text/plain", ("no such drug: " + name).getBytes(StandardCharsets.UTF_8));
	}
}
